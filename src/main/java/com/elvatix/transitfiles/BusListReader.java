/*
 * Loads the bus route list from a semicolon-separated file on external storage into shared static
 * state: a map keyed by number plus direction, and separate day and night lists sorted by number.
 * Building an instance clears that state and reads the file on the calling thread. The static
 * getters then serve the loaded data, and the list getters return empty lists until a read has
 * succeeded.
 */
package com.elvatix.transitfiles;

import android.os.Environment;

import com.elvatix.transitobj.Bus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BusListReader{
	
	/**
	 * Keyed by route number followed by the direction letter, such as "24n". It is null until the
	 * first instance is built, so lookups before then throw NullPointerException.
	 */
	public static HashMap<String, Bus> busHashMap = null;
	
	private static boolean init = false;

	public static ArrayList<Bus> dayBusList = null;
	public static ArrayList<Bus> nightBusList = null;
	
	/**
	 * Replaces the lists and the map before reading. init is not cleared here, so a flag set by an
	 * earlier successful read stays set.
	 */
	public BusListReader(){
		dayBusList = new ArrayList<Bus>();
		nightBusList = new ArrayList<Bus>();
		
		busHashMap = new HashMap<String, Bus>();
		readBusListFile();
	}
	
	/**
	 * Tries the four direction letters in the order n, s, e, o: for "24" it looks up "24n", "24s",
	 * "24e" and "24o" and returns the ones found, in that order, or an empty array.
	 */
	public static Bus[] getBusForNumber(String number){
		ArrayList<Bus> bList = new ArrayList<Bus>();
		String[] directions = new String[]{"n", "s", "e", "o"};

		for(String s : directions){
			Bus b = getBusForBusId(number + s);
				if(b != null){
					bList.add(b);
			}
		}

		return bList.toArray(new Bus[bList.size()]);
	}


	private void readBusListFile(){
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/stm/stm/listecircuits.isr");
		try (FileInputStream fIn = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fIn, "UTF-8"))) {
			  
			String strLine = null;
			  
			while((strLine = br.readLine()) != null){
				String[] data = strLine.split(";");
				// Lines with fewer than three fields are skipped. A number that isn't an integer
				// makes the Bus constructor throw NumberFormatException, which the IOException
				// catch does not handle.
				if(data.length > 2){
					Bus bus = new Bus(data[0], data[1], data[2]);
					if(bus.isNightService())
						nightBusList.add(bus);
					else
						dayBusList.add(bus);
					
					// A repeated number and direction replaces the earlier map entry, while both
					// copies stay in their list.
					busHashMap.put(bus.getNumber() + bus.getDirectionIdentifier(), bus);
				}
			}

			Collections.sort(dayBusList);
			Collections.sort(nightBusList);
			
			// Set only after both lists are sorted; an IOException skips this and leaves init
			// unchanged.
			init = true;
		}
		catch(IOException e){}
	}
	
	public static boolean isInit(){
		return init;
	}
	
	/**
	 * Once loaded, returns the shared list itself, so changes made by a caller show up in later
	 * calls.
	 */
	public static ArrayList<Bus> getDayBusList(){
		return init ? dayBusList : new ArrayList<Bus>();
	}
	
	public static ArrayList<Bus> getNightBusList(){
		return init ? nightBusList : new ArrayList<Bus>();
	}
	
	/**
	 * Builds a new list on each call, with day routes first and night routes after, each part in
	 * its own sorted order.
	 */
	public static ArrayList<Bus> getFullBusList(){
		ArrayList<Bus> list = null;
		
		if(init){
			list = new ArrayList<Bus>();
			list.addAll(dayBusList);
			list.addAll(nightBusList);
		}
		else
			list = new ArrayList<Bus>();
		
		return list;
	}
	
	public static Bus getBusForBusId(String busId){
		return busHashMap.get(busId);
	}
}
