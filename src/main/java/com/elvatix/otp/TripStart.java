/*
 * Collects summary values for a trip's start card as display strings: place names, fare, times,
 * total duration, transfer count and a map point. Setters convert raw inputs through DateTimeUtils
 * or String.valueOf. Unset fields keep their defaults, such as a fare of "0$" and "0" transfers.
 */
package com.elvatix.otp;

import com.google.android.maps.GeoPoint;
import com.elvatix.utils.DateTimeUtils;

public class TripStart {
	public String fromName = "";
	public String toName = "";
	public String totalFare = "0$";
	public String startTime = "";
	public String arrivalTime = "";
	public String totalDuration = "";
	public String totalTransfers = "0";
	public GeoPoint geoPoint = null;

	public void setStartTime(String time) {
		startTime = DateTimeUtils.timeStampstoTime(time);
	}

	public void setArrivalTime(String time) {
		arrivalTime = DateTimeUtils.timeStampstoTime(time);
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setIsRegularFare(boolean isRegularFare) {
		// A regular fare shows "3.25$" and any other fare shows "10.00$".
		this.totalFare = (isRegularFare) ? "3.25$" : "10.00$";
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public void setTotalDuration(long dur) {
		totalDuration = DateTimeUtils.getTimesByLong(dur, true);
	}

	public void setTotalTransfer(int transfers) {
		totalTransfers = String.valueOf(transfers);
	}

	/**
	 * Stored in integer microdegrees, as in TripEnd: 45.5 becomes 45500000.
	 */
	public void setGeoPoint(double lat, double lon) {
		geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));

	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}
}
