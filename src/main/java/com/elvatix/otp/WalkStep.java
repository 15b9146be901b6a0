/*
 * Holds display-ready text for one walking leg: destination and street names, formatted duration
 * and distance, compass and relative directions, and a map point. The name setters replace null
 * names, and names that match path, road or way patterns, with a generic "unknown street" label in
 * French or English, chosen by CfgManager.LOCALE.
 */
package com.elvatix.otp;

import com.google.android.maps.GeoPoint;
import com.elvatix.config.CfgManager;
import com.elvatix.utils.DateTimeUtils;

import java.math.BigDecimal;

public class WalkStep {
	
	public String fromName = "";
	public String toName = "";
	public String duration = "";
	public String distance = "";
	public String streetName = "";
	/**
	 * These defaults are the four-letter text "null", not a null reference.
	 */
	public String direction = "null";
	public String relativeDirection = "null";
	public GeoPoint stepGeoPoint;
	
	public void setFromName(String fromName)
	{
		this.fromName = fromName;
	}
	
	/**
	 * The check ignores case and matches anywhere in the name, so "Railroad Street" also becomes
	 * the generic label. The "Aveue " correction applies only to names that are kept.
	 */
	public void setToName(String toName)
	{
		String name = "";
		
		if(toName!=null)
		{
			if(toName.toLowerCase().contains("path"))
			{
				if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
				{
					name = "route inconnue";
				}
				else
				{
					name = "unknown street";
				}
			}
			else
			{
				if(toName.toLowerCase().contains("road"))
				{
					if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
					{
						name = "route inconnue";
					}
					else
					{
						name = "unknown street";
					}
				}
				else
				{
					name=toName; 
				}
			}
			
			name = name.replaceAll("Aveue ", "Avenue ");
		}
		else
		{
			if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
			{
				name = "route inconnue";
			}
			else
			{
				name = "unknown street";
			}
		}
		this.toName = name;
	}
	
	public void setStreetName(String streetName)
	{
		if(streetName!=null)
		{
			// The match needs "way " followed by a space, so "Highway 15" is replaced while
			// "Broadway" is kept.
			if(streetName.toLowerCase().contains("way "))
			{
				if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
				{
					streetName="route inconnue";
				}
				else
				{
					streetName="unknown street";
				}
			}
		}
		else
		{
			if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
			{
				streetName="route inconnue";
			}
			else
			{
				streetName="unknown street";
			}
		}
		this.streetName = streetName;
	}
	
	public void setGeoPoint(double lat,double lon){
		// GeoPoint takes microdegrees; for example, 45.5 becomes 45500000, and the int cast
		// truncates toward zero.
		this.stepGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}
	
	public void setDuration(long duration)
	{
		this.duration = DateTimeUtils.getTimesByLong(duration,false);
	}
	
	public void setDistance(double distance)
	{
		// Rounds half up to whole metres, so 12.5 is stored as "(13 m)", parentheses included.
		BigDecimal bd = new BigDecimal(distance).setScale(0, BigDecimal.ROUND_HALF_UP);
		this.distance = "(" + bd.toString() + " m)";
	}
	
	public void setDirection(String direction)
	{
		this.direction = direction;
	}
	
	public void setRelativeDirection(String relativeDirection)
	{
		this.relativeDirection = relativeDirection;
	}
}
