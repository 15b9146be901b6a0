/*
 * Static store of each metro line's stations keyed by station name, filled by MetroDataXMLParser
 * and looked up by numeric line id.
 */
package com.elvatix.metro;

import java.util.HashMap;

public class MetroLinesList {
	
	public static HashMap<String, Station> greenLineStationsList = new HashMap<String, Station>();
	
	public static HashMap<String, Station> orangeLineStationsList = new HashMap<String, Station>();
	
	public static HashMap<String, Station> yellowLineStationsList = new HashMap<String, Station>();
	
	public static HashMap<String, Station> blueLineStationsList = new HashMap<String, Station>();
	
	/**
	 * Swaps in new maps, so code holding an old map keeps its old contents.
	 */
	public static void clear(){
		MetroLinesList.greenLineStationsList = new HashMap<String, Station>();
		MetroLinesList.orangeLineStationsList = new HashMap<String, Station>();
		MetroLinesList.yellowLineStationsList = new HashMap<String, Station>();
		MetroLinesList.blueLineStationsList = new HashMap<String, Station>();
	}
	
	/**
	 * "1" picks green, "2" orange, "4" yellow and "5" blue; any other number gives null, and a
	 * non-numeric id makes parseInt throw NumberFormatException. ("5", "Snowdon") looks in the
	 * blue map.
	 */
	public static Station getMetroStation(String metroLineId, String key){
		
		Station station;
		switch(Integer.parseInt(metroLineId)){
			
			case 1 :
				station = greenLineStationsList.get(key);
				break;
			case 2 :
				station = orangeLineStationsList.get(key);
				break;
			case 4 :
				station = yellowLineStationsList.get(key);
				break;
			case 5 :
				station = blueLineStationsList.get(key);
				break;
			default :
				station = null;
				break;
		}
		return station;
	}

}
