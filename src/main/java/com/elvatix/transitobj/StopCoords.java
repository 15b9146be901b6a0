/*
 * Pairs a stop id with decimal coordinates and converts them to a map GeoPoint. Name, street and
 * intersection are looked up through StopListReader on every call, not stored.
 */
package com.elvatix.transitobj;

import com.google.android.maps.GeoPoint;
import com.elvatix.transitfiles.StopListReader;

public class StopCoords 
{
	private double latitude;
	private double longitude;
	private String stopId;
	
	public StopCoords(String stopId, double latitude, double longitude)
	{
		this.latitude=latitude;
		this.longitude=longitude;
		this.stopId=stopId;
	}
	
	public GeoPoint getGeoPoint()
	{
		// GeoPoint takes microdegrees; the int cast truncates, so 45.5017 becomes 45501700.
		return new GeoPoint(  (int) (latitude*1000000) , (int) (longitude*1000000) );
	}
	
	public Stop getStop()
	{
		return StopListReader.getStopForStopId(stopId);
	}
	
	public String getName()
	{
		return StopListReader.getStopForStopId(stopId).getName();
	}
	
	public String getNumber()
	{
		return stopId;
	}
	
	public String getStreet()
	{
		return StopListReader.getStopForStopId(stopId).getStreet();
	}
	
	public String getIntersection()
	{
		return StopListReader.getStopForStopId(stopId).getIntersection();
	}
}
