/*
 * Keeps a static table from station ID strings to one of seven line-combination constants and
 * offers two lookups on it. One returns the constant itself, and the other expands it into line
 * key strings. putData must run before either lookup, since the table starts empty and a missing
 * ID yields -1 or an empty array.
 */
package com.elvatix.proximity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Used by {@link ProximityObject} to represent a subway station.
 *         
 */
public class SubwayProximity {

	/**
	 * G_O_Y (line keys 1, 2 and 4)
	 */
	public static final int G_O_Y = 1;
	
	/**
	 * G_O (line keys 1 and 2)
	 */
	public static final int G_O = 2;
	
	/**
	 * O_B (line keys 2 and 5)
	 */
	public static final int O_B = 3;
	
	/**
	 * G (line key 1)
	 */
	public static final int G = 4;
	
	/**
	 * O (line key 2)
	 */
	public static final int O = 5;

	/**
	 * Y (line key 4)
	 */
	public static final int Y = 6;
	
	/**
	 * B (line key 5)
	 */
	public static final int B = 7;
	
	/**
	 * Public, static and mutable, and filled here only by putData. Lookups made before that call
	 * find nothing. Values are the constants above, boxed as Integer.
	 */
	public static HashMap<String, Integer> SUBWAY_LINES_MAP = new HashMap<String, Integer>();
	
	/**
	 * Repeated calls put the same pairs again, which overwrites them without growing the map. Each
	 * ID holds exactly one constant, so a station on two lines uses a combined constant such as
	 * G_O rather than two entries.
	 */
	public static void putData(){
		SUBWAY_LINES_MAP.put("10118", G);
		SUBWAY_LINES_MAP.put("10120", G);
		SUBWAY_LINES_MAP.put("10122", G);
		SUBWAY_LINES_MAP.put("10124", G);
		SUBWAY_LINES_MAP.put("10126", G);
		SUBWAY_LINES_MAP.put("10128", G);
		SUBWAY_LINES_MAP.put("10130", G);
		SUBWAY_LINES_MAP.put("10132", G_O);
		SUBWAY_LINES_MAP.put("10134", G);
		SUBWAY_LINES_MAP.put("10136", G);
		SUBWAY_LINES_MAP.put("10138", G);
		SUBWAY_LINES_MAP.put("10140", G);
		SUBWAY_LINES_MAP.put("10142", G);
		SUBWAY_LINES_MAP.put("10144", G);
		SUBWAY_LINES_MAP.put("10146", G_O_Y);
		SUBWAY_LINES_MAP.put("10148", G);
		SUBWAY_LINES_MAP.put("10150", G);
		SUBWAY_LINES_MAP.put("10152", G);
		SUBWAY_LINES_MAP.put("10154", G);
		SUBWAY_LINES_MAP.put("10156", G);
		SUBWAY_LINES_MAP.put("10158", G);
		SUBWAY_LINES_MAP.put("10160", G);
		SUBWAY_LINES_MAP.put("10162", G);
		SUBWAY_LINES_MAP.put("10164", G);
		SUBWAY_LINES_MAP.put("10166", G);
		SUBWAY_LINES_MAP.put("10168", G);
		SUBWAY_LINES_MAP.put("10170", G);
		SUBWAY_LINES_MAP.put("10222", O);
		SUBWAY_LINES_MAP.put("10224", O);
		SUBWAY_LINES_MAP.put("10228", O);
		SUBWAY_LINES_MAP.put("10230", O);
		SUBWAY_LINES_MAP.put("10232", O);
		SUBWAY_LINES_MAP.put("10234", O);
		SUBWAY_LINES_MAP.put("10236", O_B);
		SUBWAY_LINES_MAP.put("10238", O);
		SUBWAY_LINES_MAP.put("10242", O);
		SUBWAY_LINES_MAP.put("10244", O);
		SUBWAY_LINES_MAP.put("10248", O);
		SUBWAY_LINES_MAP.put("10250", O);
		SUBWAY_LINES_MAP.put("10252", O);
		SUBWAY_LINES_MAP.put("10254", O);
		SUBWAY_LINES_MAP.put("10256", O);
		SUBWAY_LINES_MAP.put("10258", O);
		SUBWAY_LINES_MAP.put("10262", O);
		SUBWAY_LINES_MAP.put("10264", O);
		SUBWAY_LINES_MAP.put("10266", O);
		SUBWAY_LINES_MAP.put("10268", O);
		SUBWAY_LINES_MAP.put("10270", O);
		SUBWAY_LINES_MAP.put("10272", O_B);
		SUBWAY_LINES_MAP.put("10274", O);
		SUBWAY_LINES_MAP.put("10276", O);
		SUBWAY_LINES_MAP.put("10278", O);
		SUBWAY_LINES_MAP.put("10280", O);
		SUBWAY_LINES_MAP.put("10282", O);
		SUBWAY_LINES_MAP.put("10286", O);
		SUBWAY_LINES_MAP.put("10288", O);
		SUBWAY_LINES_MAP.put("10452", Y);
		SUBWAY_LINES_MAP.put("10454", Y);
		SUBWAY_LINES_MAP.put("10534", B);
		SUBWAY_LINES_MAP.put("10536", B);
		SUBWAY_LINES_MAP.put("10538", B);
		SUBWAY_LINES_MAP.put("10540", B);
		SUBWAY_LINES_MAP.put("10542", B);
		SUBWAY_LINES_MAP.put("10544", B);
		SUBWAY_LINES_MAP.put("10546", B);
		SUBWAY_LINES_MAP.put("10552", B);
		SUBWAY_LINES_MAP.put("10554", B);
		SUBWAY_LINES_MAP.put("10556", B);
	}
	
	/**
	 * Expands an ID's constant into the line keys given in the constants' comments, in ascending
	 * order. For example "10146" maps to G_O_Y and yields {"1","2","4"}, and "10236" gives
	 * {"2","5"}. An unknown ID, or a stored value outside the seven constants, yields an empty
	 * array, never null.
	 */
	public static String[] getLinesKeyForStationId(String id){
		
		ArrayList<String> keys = new ArrayList<String>();
		
		if (SUBWAY_LINES_MAP.containsKey(id)){
			switch (SUBWAY_LINES_MAP.get(id).intValue()) {
			case G_O_Y:
				keys.add("1");
				keys.add("2");
				keys.add("4");
				break;
			case G_O:
				keys.add("1");
				keys.add("2");
				break;
			case O_B:
				keys.add("2");
				keys.add("5");
				break;
			case G:
				keys.add("1");
				break;
			case O:
				keys.add("2");
				break;
			case Y:
				keys.add("4");
				break;
			case B:
				keys.add("5");
				break;
			default:
				break;
			}
		}	
		
		// The typed toArray returns a String[] of the exact size rather than an Object[].
		return keys.toArray(new String[keys.size()]); 
		
	}
	
	/**
	 * Returns the stored constant, 1 to 7, or -1 when the ID is absent. The conditional unboxes
	 * the Integer, so "10132" returns G_O, which is 2.
	 */
	public static int getKeyForStationId(String id){
		
		return SUBWAY_LINES_MAP.containsKey(id)?SUBWAY_LINES_MAP.get(id):-1;
				
	}
	
}
