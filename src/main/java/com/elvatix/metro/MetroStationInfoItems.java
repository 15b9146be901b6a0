/*
 * Groups a station's schedule directions and bus transfers into titled sections for display. The
 * constructor maps the metro line id to a French color name. It then files each toward of the
 * matching direction lines under its own numbered section, and every day and night bus transfer
 * under one "3 Bus" section. All items land in one map keyed by section title. getAllData and
 * getSectionsHeadersTitlesArray read that map back in title order, which comes from sorting the
 * titles as strings.
 */
package com.elvatix.metro;

import android.util.Pair;

import com.elvatix.transitobj.MetroLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MetroStationInfoItems
{
	
	/**
	 * Keys are section titles such as "1 <sId>" or "3 Bus"; each value holds that section's items
	 * in insertion order.
	 */
	private HashMap<String, List<MetroStationObject>> itemsForSections;
	public static final int TYPE_SCHEDULE_DIRECTION_1 = 1;
	public static final int TYPE_SCHEDULE_DIRECTION_2 = 2;
	public static final int TYPE_BUS_TRANSFERT = 3;

	
	ArrayList<Toward> towardList;
	
	public MetroStationInfoItems(Station station, String metroLine) 
	{	
		itemsForSections = new HashMap<String, List<MetroStationObject>>();
		towardList = new ArrayList<Toward>();
		
		String lineName = MetroLine.getLineNameForId(metroLine);
		int towardCnt = 1;
		
		// Take care of the differences between what we expect in french and english.
		if(lineName.equalsIgnoreCase("green"))
		{
			lineName = "verte";
		}
		else if(lineName.equalsIgnoreCase("orange"))
		{
			lineName = "orange";
		}
		else if(lineName.equalsIgnoreCase("yellow"))
		{
			lineName = "jaune";
		}
		else if(lineName.equalsIgnoreCase("blue"))
		{
			lineName = "bleue";
		}
		
		// Only direction lines whose line equals the mapped name, ignoring case, contribute.
		// towardCnt keeps counting across matching lines, so two towards give "1 <sId>" and "2
		// <sId>".
		for(DirectionLine dlt : station.directionLines)
		{
			if(dlt.line.equalsIgnoreCase(lineName))
			{
				for(Toward toward : dlt.towardsList)
				{
					addItemsToSection(towardCnt	+ " " + toward.sId,	new MetroStationObject(MetroStationInfoItems.TYPE_SCHEDULE_DIRECTION_1, toward));
					towardCnt++;
				}
			}
		}

		for(BusTransfert bt : station.getAllBusTransfertList())
		{
			addItemsToSection("3 Bus", new MetroStationObject(MetroStationInfoItems.TYPE_BUS_TRANSFERT, bt));
		}
	}
	
	public String[] getSectionsHeadersTitlesArray()
	{
		// Titles are copied from the key set and sorted as strings, so "1 A" < "2 B" < "3 Bus"; an
		// empty map gives an empty array.
		String[] titles = itemsForSections.keySet().toArray(new String[itemsForSections.size()]);
		Arrays.sort(titles);
		return titles;
	}
	
	
	public HashMap<String, List<MetroStationObject>> getStationItems()
	{
		return itemsForSections;
	}

	/**
	 * Wraps one section item. Type 1 or 2 stores a Toward, any other type stores a BusTransfert,
	 * and getItem returns whichever field the type selects. Passing an object of the other class
	 * throws ClassCastException in the constructor.
	 */
	public class MetroStationObject
	{
		private Toward toward;
		private BusTransfert busTransfert;
		public int objectType;
		
		public MetroStationObject(int type, Object object)
		{
			objectType = type;
			
			if(type == TYPE_SCHEDULE_DIRECTION_1 || type == TYPE_SCHEDULE_DIRECTION_2)
				toward = (Toward)object;
			else
				busTransfert = (BusTransfert)object;
		}
		
		public int getType()
		{
			return objectType;
		}

		public Object getItem()
		{
			return (objectType == TYPE_SCHEDULE_DIRECTION_1 || objectType == TYPE_SCHEDULE_DIRECTION_2) ? toward : busTransfert;
		}
	}
	
	

	
	/**
	 * Creates the section's list on first use; later items with the same title append to that same
	 * list.
	 */
	private void addItemsToSection(String sectionTitle, MetroStationObject stationItem)
	{
		// get list of items in the reference section
		List<MetroStationObject> listStationItems = itemsForSections.get(sectionTitle);

		// if no list was previously created create one.
		if(listStationItems == null)
		{
			listStationItems = new ArrayList<MetroStationObject>();
		}

		// add the item to the list
		listStationItems.add(stationItem);

		// add it to the main array container
		itemsForSections.put(sectionTitle, listStationItems);
	}


	public List<Pair<String, List<MetroStationObject>>> getAllData()
	{
		List<Pair<String, List<MetroStationObject>>> res = new ArrayList<Pair<String, List<MetroStationObject>>>();
		// Each pass rebuilds and sorts the title array, and getOneSection sorts it again, so index
		// i names the same title in both as long as the map is unchanged.
		for(int i = 0; i < getSectionsHeadersTitlesArray().length; i++)
		{
			res.add(getOneSection(i));
		}
		return res;
	}

	private Pair<String, List<MetroStationObject>> getOneSection(int sectionPos)
	{
		String[] sectionTitles = getSectionsHeadersTitlesArray();


		return new Pair<String, List<MetroStationObject>>(sectionTitles[sectionPos], itemsForSections.get(sectionTitles[sectionPos]));
	}
}
