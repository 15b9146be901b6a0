/*
 * Holds one Communauto station parsed from text and converts its decimal coordinates to a map
 * GeoPoint.
 */
package com.elvatix.communauto;

import com.google.android.maps.GeoPoint;

public class Communauto {
	
	public String id, stationName;
	public double latitude, longitude;

	
	public Communauto ( String sId,  String sName, String sLat, String sLong) {
		id = sId;
		stationName = sName;
		latitude = Double.parseDouble(sLat);
		longitude = Double.parseDouble(sLong);

	}
	
	/**
	 * Retourne un point geographique du site.
	 */
	public GeoPoint getGeoPoint() { 
		// Truncating microdegrees: -73.57 gives -73570000.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}
}
