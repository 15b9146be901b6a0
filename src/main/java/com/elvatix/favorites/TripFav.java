/*
 * Serializable trip favorite holding start and end place names, a name, and both endpoints as
 * integers in microdegrees (E6, so 45.5 degrees is stored as 45500000). Each location getter
 * builds a new GeoPoint from the stored pair.
 */
package com.elvatix.favorites;

import com.google.android.maps.GeoPoint;

import java.io.Serializable;

public class TripFav implements Serializable{

	private static final long serialVersionUID = 1L;
	private String fromPlace;
	private String toPlace;
	private String name;
	private Integer fromLatitude, fromLongitude, toLatitude, toLongitude;
	
	public TripFav(String from, String to, String name, GeoPoint fromGP, GeoPoint toGP){
		fromPlace= from;
		toPlace = to;
		this.name = name;
		fromLatitude = fromGP.getLatitudeE6();
		fromLongitude = fromGP.getLongitudeE6();
		
		toLatitude = toGP.getLatitudeE6();
		toLongitude = toGP.getLongitudeE6();
	}
	
	public String getFromPlace(){
		return fromPlace;
	}
	
	public GeoPoint getFromLocation(){
		return new GeoPoint(fromLatitude, fromLongitude);
	}
	
	public GeoPoint getToLocation(){
		return new GeoPoint(toLatitude, toLongitude);
	}
	
	public String getToPlace(){
		return toPlace;
	}
	
	public String getName(){
		return name;
	}
}
