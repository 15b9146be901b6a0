/*
 * Holds the display fields of one train leg, each defaulting to an empty string, with setters that
 * format times and durations through DateTimeUtils and coordinates as a microdegree GeoPoint.
 */
package com.elvatix.otp;

import com.google.android.maps.GeoPoint;
import com.elvatix.utils.DateTimeUtils;

public class TrainStep
{

	public String		duration		= "";
	public String		distance		= "";
	public String		fromName		= "";
	public String		toName			= "";
	public String		trainName		= "";
	public String		direction		= "";
	public String		trainCode		= "";
	public String startTime = "";
	public String endTime = "";

	public GeoPoint stepGeoPoint;

	/**
	 * A null headsign leaves direction unchanged.
	 */
	public void setDirection(String routeHeadSign)
	{
		if(routeHeadSign != null)
			direction = routeHeadSign;
	}

	public void setGeoPoint(double latitude, double longitude)
	{
		stepGeoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}
	

	public void setDuration(long duration)
	{
		this.duration = DateTimeUtils.getTimesByLong(duration, false);
	}

	public void setFromName(String name)
	{
		this.fromName = name;
	}

	public void setToName(String name)
	{
		this.toName = name;
	}
	
	public void setStartTime(String startTime)
	{
		this.startTime = DateTimeUtils.timeStampstoTime(startTime);
	}

	public void setEndTime(String endTime)
	{
		this.endTime = DateTimeUtils.timeStampstoTime(endTime);
	}

	/**
	 * The route short name is stored unconverted as both trainName and trainCode, where the metro
	 * step builds a localized name.
	 */
	public void setMetroLineCode(String shortName)
	{
		this.trainName = shortName;
		this.trainCode = shortName;
		
	}
}
