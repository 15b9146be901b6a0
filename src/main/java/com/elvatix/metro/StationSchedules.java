/*
 * Holds a start and close time string, both empty until set, and formats them as a range for a
 * locale.
 */
package com.elvatix.metro;

public class StationSchedules
{
	public String start;
	public String close;
	
	public static final int WEEK = 0;
	public static final int SATURDAY = 1;
	public static final int SUNDAY = 2;
	
	public StationSchedules()
	{
		start = "";
		close = "";
	}
	
	/**
	 * For "fr" every space is removed, so "5 h 30" and "1 h 00" give "5h30 à 1h00"; otherwise only
	 * " h " is collapsed and " to " joins the two.
	 */
	public String getFormattedString(String locale)
	{
		if(locale.equalsIgnoreCase("fr"))
			return start.replace(" ", "") + " à " + close.replace(" ", "");
		else
			return start.replace(" h ", "h") + " to " + close.replace(" h ", "h");
	}
}
