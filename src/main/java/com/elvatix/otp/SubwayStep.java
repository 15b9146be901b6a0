/*
 * Holds the display fields of one metro leg, each defaulting to an empty string. Setters convert
 * timestamps and durations through DateTimeUtils, coordinates to a microdegree GeoPoint, and the
 * line code to a localized line name.
 */
package com.elvatix.otp;

import com.google.android.maps.GeoPoint;
import com.elvatix.config.CfgManager;
import com.elvatix.utils.DateTimeUtils;

public class SubwayStep
{

	public String		duration	= "";

	public String		distance	= "";

	public GeoPoint stepGeoPoint;

	/**
	 * A null headsign leaves direction unchanged; otherwise the full headsign is kept, where
	 * BusStep keeps only its last character.
	 */
	public void setDirection(String routeHeadSign)
	{
		if(routeHeadSign != null)
			direction = routeHeadSign;
	}

	/**
	 * Degrees become truncated integer microdegrees, e.g. 45.5 gives 45500000.
	 */
	public void setGeoPoint(double latitude, double longitude)
	{
		stepGeoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	public void setDuration(long duration)
	{
		this.duration = DateTimeUtils.getTimesByLong(duration, false);
	}

	public String	fromName	= "";

	public String	toName		= "";

	public String	metroLineName	= "";

	public String	direction	= "";
	
	public String	metroLineCode = "";
	
	public String startTime = "";
	
	public String endTime = "";
	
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
	 * shortName must parse as an int or this throws NumberFormatException. Only codes 1, 2, 4
	 * and 5 get a name; any other code leaves metroLineName "". The locale is read at call time.
	 */
	public void setMetroLineCode(String shortName)
	{
		// The raw code is stored before Integer.parseInt runs, so it stays set even when parsing
		// throws.
		this.metroLineCode = shortName;

		String lineName = "";
		if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
		{
			switch(Integer.parseInt(shortName))
			{
			case 1:
				lineName = "Ligne verte";
				break;
	
			case 2:
				lineName = "Ligne orange";
				break;
	
			case 4:
				lineName = "Ligne jaune";
				break;
	
			case 5:
				lineName = "Ligne bleue";
				break;
	
			}
		}
		else
		{
			switch(Integer.parseInt(shortName))
			{
			case 1:
				lineName = "Green line";
				break;
	
			case 2:
				lineName = "Orange line";
				break;
	
			case 4:
				lineName = "Yellow line";
				break;
	
			case 5:
				lineName = "Blue line";
				break;
	
			}
		}
		
		
		this.metroLineName = lineName;
	}
}
