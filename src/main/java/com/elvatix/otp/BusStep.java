/*
 * Holds the display fields of one bus leg of a trip plan, each defaulting to an empty string.
 * Setters turn raw input into display text: timestamps and durations go through DateTimeUtils, and
 * coordinates become a microdegree GeoPoint. Stop codes and route names depend on agencyId, so
 * setAgencyId must run before setFromStopCode, setToStopCode and setRouteName.
 */
package com.elvatix.otp;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.elvatix.db.DbPositionExtractor;
import com.elvatix.utils.DateTimeUtils;

public class BusStep
{

	public String		duration		= "";
	public String		distance		= "";
	public String		startTime		= "";
	public String endTime = "";
	public GeoPoint stepGeoPoint;
	public String arrivalTime = "";
	public void setDuration(long duration)
	{
		this.duration = DateTimeUtils.getTimesByLong(duration, false);
	}
	
	public String fromName = "";
	
	public String fromStopNumber = "";
	
	public String toName = "";
	
	public String toStopNumber = "";
	
	public String direction = "";
	
	public String routeName = "";
	
	public String fromStopCode = "";
	
	public String toStopCode = "";
	
	public String agencyId = "";
	
	/**
	 * For STM the stop code is looked up in the local stop database, and the handler is closed
	 * afterwards. For STL only the last five characters are kept, so "123456789" gives "STL -
	 * 56789". Any other agency gives "<agencyId> - <stopCode>".
	 */
	public void setFromStopCode(String stopCode, Context context)
	{
		if(agencyId.equalsIgnoreCase("STM"))
		{
			// Create the stops DB handler
			DbPositionExtractor mDbHandler = new DbPositionExtractor(context);
	
			// Get the stopcode from the id
			fromStopCode = mDbHandler.getStopId(stopCode);
			
			// Close the connection to the DB
			mDbHandler.close();
		}
		else if(agencyId.equalsIgnoreCase("STL"))
		{
			if(stopCode.length() > 5)
			{
				int startIndex = stopCode.length() - 5;
				fromStopCode = "STL - " + stopCode.substring(startIndex);
			}
			else
				fromStopCode = "STL - " + stopCode;
		}
		else
		{
			fromStopCode = agencyId + " - " + stopCode;
		}
	}
	
	public void setAgencyId(String agencyId)
	{
		this.agencyId = agencyId;
	}
	
	/**
	 * Same three agency rules as setFromStopCode, written to toStopCode.
	 */
	public void setToStopCode(String stopCode, Context context)
	{
		if(agencyId.equalsIgnoreCase("STM"))
		{
			// Create the stops DB handler
			DbPositionExtractor mDbHandler = new DbPositionExtractor(context);
	
			// Get the stopcode from the id
			toStopCode = mDbHandler.getStopId(stopCode);
			
			// Close the connection to the DB
			mDbHandler.close();
		}
		else if(agencyId.equalsIgnoreCase("STL"))
		{
			if(stopCode.length() > 5)
			{
				int startIndex = stopCode.length() - 5;
				toStopCode = "STL - " + stopCode.substring(startIndex);
			}
			else
				toStopCode = "STL - " + stopCode;
		}
		else
		{
			toStopCode = agencyId + " - " +stopCode;
		}
	}
	
	/**
	 * Keeps only the headsign's last character; a null headsign leaves direction unchanged, and an
	 * empty one makes charAt(-1) throw.
	 */
	public void setRouteDirection(String routeHeadSign)
	{
		if(routeHeadSign!=null)
			direction = String.valueOf(routeHeadSign.charAt(routeHeadSign.length()-1));
	}
	
	/**
	 * Converts degrees to integer microdegrees, truncating, so 45.5 becomes 45500000.
	 */
	public void setGeoPoint(double latitude, double longitude)
	{
		stepGeoPoint = new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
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
	 * STM route names stay bare; others get the agency appended, so "55" from STL becomes "55
	 * (STL)".
	 */
	public void setRouteName(String shortName)
	{
		if(this.agencyId.equalsIgnoreCase("STM"))
		{
			this.routeName = shortName;
		}
		else
		{
			this.routeName = shortName + " (" + agencyId+ ")";
		}
	}

	public void setArriveTime(String arriveTime)
	{
		this.arrivalTime = arriveTime;
	}

	public void setFromName(String name)
	{
		this.fromName = name;
	}
	
	public void setFromStopNumber(String agencyStopNumber)
	{
		this.fromStopNumber = agencyStopNumber;
	}
	
	public void setToName(String name)
	{
		this.toName = name;
	}
	
	public void setToStopNumber(String agencyStopNumber)
	{
		this.toStopNumber = agencyStopNumber;
	}
}
