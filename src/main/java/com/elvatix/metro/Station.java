/*
 * Holds a station's name, its direction lines and its day and night bus transfer lists, all
 * created empty so callers can add to them directly.
 */
package com.elvatix.metro;

import java.util.ArrayList;

public class Station
{
	public ArrayList<DirectionLine> directionLines;
	public ArrayList<BusTransfert> dayBusList;
	public ArrayList<BusTransfert> nightBusList;
	public String name;
	
	public Station()
	{
		directionLines = new ArrayList<DirectionLine>();
		dayBusList = new ArrayList<BusTransfert>();
		nightBusList = new ArrayList<BusTransfert>();
	}
	
	/**
	 * Returns a new list, day buses first then night buses; adding to it leaves the station's
	 * lists unchanged.
	 */
	public ArrayList<BusTransfert> getAllBusTransfertList()
	{
		ArrayList<BusTransfert> allBuses = new ArrayList<BusTransfert>();
		allBuses.addAll(dayBusList);
		allBuses.addAll(nightBusList);
		return allBuses;
	}
}
