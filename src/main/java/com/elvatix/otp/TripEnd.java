/*
 * Holds the trip's final arrival time, destination name and map point, converting raw input as
 * each is set.
 */
package com.elvatix.otp;

import com.google.android.maps.GeoPoint;
import com.elvatix.stm.MapMainActivity;
import com.elvatix.utils.DateTimeUtils;

public class TripEnd {
	public String endTime = "";
	public String toPlace = "";
	public GeoPoint geoPoint = null;

	public void setArrivalTime(String time) {
		endTime = DateTimeUtils.timeStampstoTime(time);
	}

	/**
	 * A null name falls back to the trimmed text of MapMainActivity.inputToTextView; otherwise
	 * every "Aveue " is rewritten to "Avenue ".
	 */
	public void setToPlace(String toPlace) {
		if (toPlace != null) {
			toPlace = toPlace.replaceAll("Aveue ", "Avenue ");
			this.toPlace = toPlace;
		} else {
			this.toPlace = MapMainActivity.inputToTextView.getText().toString().trim();
		}

	}

	/**
	 * GeoPoint takes integer microdegrees: 45.5 becomes 45500000 and -73.5 becomes -73500000, and
	 * the int cast drops any further fraction.
	 */
	public void setGeoPoint(double lat, double lon) {
		geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));

	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}
}
