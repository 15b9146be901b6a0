/*
 * Holds one Bixi station built from raw text fields, keeping bike and dock counts as strings, and
 * converts its decimal coordinates to a map GeoPoint.
 */
package com.elvatix.bixi;

import com.google.android.maps.GeoPoint;

public class Bixi {

	public String stationName;
	public String id;
	public double latitude;
	public double longitude;
	public String available;
	public String dock;
		
	public Bixi ( String sId, String sName, String sLat, String sLong, String sAvailable, String sDock) {
		stationName = sName;
		id = sId;
		// Double.parseDouble throws NumberFormatException on non-numeric text, which aborts the
		// whole station list in BixiService.start().
		latitude = Double.parseDouble(sLat);
		longitude = Double.parseDouble(sLong);
		available = sAvailable;
		dock = sDock;
	}

	/**
	 * Retourne un point geographique du site.
	 */
	public GeoPoint getGeoPoint() { 
		// Degrees become integer microdegrees, truncated toward zero: 45.5 gives 45500000.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}
}
