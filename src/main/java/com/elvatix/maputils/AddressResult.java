/*
 * Pairs a display label with a map point. AddressFinder builds these, and listeners read them back
 * through the two getters.
 */
package com.elvatix.maputils;

import com.google.android.maps.GeoPoint;

public class AddressResult {
	
	String name="";
	GeoPoint geoPoint;
	
	public AddressResult(String name, GeoPoint geoPoint) {
		super();
		this.name = name;
		this.geoPoint = geoPoint;
	}
	
	public GeoPoint getGeoPoint() {
		return geoPoint;
	}
	
	public String getAddressName() {
		return name;
	}

}
