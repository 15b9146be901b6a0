/*
 * Holds a direction's sId and its schedules keyed by string, in a map created empty.
 */
package com.elvatix.metro;

import java.util.HashMap;

public class Toward
{
	public HashMap<String, StationSchedules> stationSchedules;
	public String sId;
	
	public Toward()
	{
		stationSchedules = new HashMap<String, StationSchedules>();
	}
}
