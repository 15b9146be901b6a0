package com.elvatix.otp;

import com.google.android.maps.GeoPoint;
import com.elvatix.config.CfgManager;
import com.elvatix.utils.DateTimeUtils;

/**
 * Display data for one metro leg; string fields default to "".
 */
public class SubwayStep
{

	public String		duration	= "";

	public String		distance	= "";

	public GeoPoint stepGeoPoint;

	/**
	 * A null keeps the previous direction. The full head sign is kept, unlike BusStep, which keeps
	 * only its last character.
	 */
	public void setDirection(String routeHeadSign)
	{
		if(routeHeadSign != null)
			direction = routeHeadSign;
	}

	/**
	 * Microdegrees, truncated toward zero, e.g. -73.5673 gives -73567300.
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
	
	public void setFromName(String agencyName)
	{
		this.fromName = agencyName;
	}

	public void setToName(String agencyName)
	{
		this.toName = agencyName;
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
	 * zeShortName must parse as an int or this throws NumberFormatException. Only codes 1, 2, 4
	 * and 5 get a name; any other code leaves metroLineName "". The locale is read at call time.
	 */
	public void setMetroLineCode(String zeShortName)
	{
		this.metroLineCode = zeShortName;

		String gatinoLine = "";
		if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
		{
			switch(Integer.parseInt(zeShortName))
			{
			case 1:
				gatinoLine = "Ligne verte";
				break;
	
			case 2:
				gatinoLine = "Ligne orange";
				break;
	
			case 4:
				gatinoLine = "Ligne jaune";
				break;
	
			case 5:
				gatinoLine = "Ligne bleue";
				break;
	
			}
		}
		else
		{
			switch(Integer.parseInt(zeShortName))
			{
			case 1:
				gatinoLine = "Green line";
				break;
	
			case 2:
				gatinoLine = "Orange line";
				break;
	
			case 4:
				gatinoLine = "Yellow line";
				break;
	
			case 5:
				gatinoLine = "Blue line";
				break;
	
			}
		}
		
		
		this.metroLineName = gatinoLine;
	}
}
