/*
 * Keeps the origin and destination of a trip plan with their display names, and formats each as a
 * "lat,lon" string for a planning request. These fields and the server URL are static, so every
 * engine instance shares them. swap and reset change this shared state and then notify the
 * listener, so setTripPlannerListener must be called first.
 */
package com.elvatix.tripplanner;

import android.content.Context;

import com.google.android.maps.GeoPoint;

import java.net.MalformedURLException;
import java.net.URL;

public class TripPlannerEngine 
{
	private Context context;
    /**
     * Static, so setServerUrl on one instance changes what getServerUrl returns for all.
     */
    private static String serverUrl = "http://www.transit-planner.example:8181/opentripplanner-api-webapp/ws/plan?";
    
    
    private static GeoPoint fromGeoPoint;
    private static String fromName="";
    private static GeoPoint toGeoPoint;
    private static String toName="";
    
    
    private TripPlannerListener tripPlannerListener;
    
    
    public TripPlannerEngine(Context context)
    {
    	this.context = context;
    }
    
    public void setTripPlannerListener(TripPlannerListener tripPlannerListener)
    {
    	this.tripPlannerListener = tripPlannerListener;
    }
    
    
    public void setServerUrl(String url)
    {
    	serverUrl = url;
    	
    }
    
    /**
     * Returns null when serverUrl is malformed.
     */
    public static URL getServerUrl()
    {
    	URL url = null;
    	
    	try {
			url = new URL(serverUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
    	return url;
    }
    
    public void setFrom(GeoPoint point, String pointName)
    { 
    	fromGeoPoint = point;
    	fromName = pointName;
    }
    
    public void setTo(GeoPoint point, String pointName)
    {
    	toGeoPoint = point;
    	toName = pointName;
    }
    
    public void swap()
    {
    	GeoPoint oldToGeoPoint = toGeoPoint;
    	toGeoPoint = fromGeoPoint;
    	fromGeoPoint = oldToGeoPoint; 
    	
    	String oldToName = toName;
    	toName = fromName;
    	fromName = oldToName;
    	// The listener gets the names after swapping; with no listener set, this throws
    	// NullPointerException.
    	tripPlannerListener.onSwapDepartureWithDestination(fromName, toName);
    }
    
    public void reset(){
    	fromGeoPoint = null;
    	toGeoPoint = null;
    	
    	// Names return to "", their starting value, not to null.
    	fromName = "";
    	toName = "";
    	tripPlannerListener.onReset();
    	
    }
    
    public String fromLatitudeLongitude()
    {
    	// With no origin set, the result is the text "null", not a null reference. For example,
    	// latitudeE6 45501700 and longitudeE6 -73567300 give "45.5017,-73.5673".
    	String fromLatitudeLongitude = "null";
    	
    	if (fromGeoPoint!=null)
    	{
	    	double fromLatitude = fromGeoPoint.getLatitudeE6()/1E6;
	    	double fromLongitude = fromGeoPoint.getLongitudeE6()/1E6;    	
	    	fromLatitudeLongitude = fromLatitude+","+fromLongitude;
    	}
    	
    	return fromLatitudeLongitude;
    }
    
    public String toLatitudeLongitude()
    {
    	String toLatitudeLongitude = "null";
    	
    	if (toGeoPoint!=null)
    	{
    		double toLatitude = toGeoPoint.getLatitudeE6()/1E6;
    		double toLongitude = toGeoPoint.getLongitudeE6()/1E6;
    	    toLatitudeLongitude = toLatitude+","+toLongitude;
    	}

    	return toLatitudeLongitude;
    }
}
