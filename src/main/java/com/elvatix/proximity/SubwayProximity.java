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
	 * Maps a station id to one of the combination codes above, G_O_Y (1) through B (7). The map is
	 * static and filled only by putData, so every lookup misses until putData has run.
	 */
	public static HashMap<String, Integer> SUBWAY_LINES_MAP = new HashMap<String, Integer>();
	
	/**
	 * Calling this more than once does no harm, because put replaces each entry with the same
	 * value.
	 */
	public static void putData(){
		SUBWAY_LINES_MAP.put("10118", 4);
		SUBWAY_LINES_MAP.put("10120", 4);
		SUBWAY_LINES_MAP.put("10122", 4);
		SUBWAY_LINES_MAP.put("10124", 4);
		SUBWAY_LINES_MAP.put("10126", 4);
		SUBWAY_LINES_MAP.put("10128", 4);
		SUBWAY_LINES_MAP.put("10130", 4);
		SUBWAY_LINES_MAP.put("10132", 2);
		SUBWAY_LINES_MAP.put("10134", 4);
		SUBWAY_LINES_MAP.put("10136", 4);
		SUBWAY_LINES_MAP.put("10138", 4);
		SUBWAY_LINES_MAP.put("10140", 4);
		SUBWAY_LINES_MAP.put("10142", 4);
		SUBWAY_LINES_MAP.put("10144", 4);
		SUBWAY_LINES_MAP.put("10146", 1);
		SUBWAY_LINES_MAP.put("10148", 4);
		SUBWAY_LINES_MAP.put("10150", 4);
		SUBWAY_LINES_MAP.put("10152", 4);
		SUBWAY_LINES_MAP.put("10154", 4);
		SUBWAY_LINES_MAP.put("10156", 4);
		SUBWAY_LINES_MAP.put("10158", 4);
		SUBWAY_LINES_MAP.put("10160", 4);
		SUBWAY_LINES_MAP.put("10162", 4);
		SUBWAY_LINES_MAP.put("10164", 4);
		SUBWAY_LINES_MAP.put("10166", 4);
		SUBWAY_LINES_MAP.put("10168", 4);
		SUBWAY_LINES_MAP.put("10170", 4);
		SUBWAY_LINES_MAP.put("10222", 5);
		SUBWAY_LINES_MAP.put("10224", 5);
		SUBWAY_LINES_MAP.put("10228", 5);
		SUBWAY_LINES_MAP.put("10230", 5);
		SUBWAY_LINES_MAP.put("10232", 5);
		SUBWAY_LINES_MAP.put("10234", 5);
		SUBWAY_LINES_MAP.put("10236", 3);
		SUBWAY_LINES_MAP.put("10238", 5);
		SUBWAY_LINES_MAP.put("10242", 5);
		SUBWAY_LINES_MAP.put("10244", 5);
		SUBWAY_LINES_MAP.put("10248", 5);
		SUBWAY_LINES_MAP.put("10250", 5);
		SUBWAY_LINES_MAP.put("10252", 5);
		SUBWAY_LINES_MAP.put("10254", 5);
		SUBWAY_LINES_MAP.put("10256", 5);
		SUBWAY_LINES_MAP.put("10258", 5);
		SUBWAY_LINES_MAP.put("10262", 5);
		SUBWAY_LINES_MAP.put("10264", 5);
		SUBWAY_LINES_MAP.put("10266", 5);
		SUBWAY_LINES_MAP.put("10268", 5);
		SUBWAY_LINES_MAP.put("10270", 5);
		SUBWAY_LINES_MAP.put("10272", 3);
		SUBWAY_LINES_MAP.put("10274", 5);
		SUBWAY_LINES_MAP.put("10276", 5);
		SUBWAY_LINES_MAP.put("10278", 5);
		SUBWAY_LINES_MAP.put("10280", 5);
		SUBWAY_LINES_MAP.put("10282", 5);
		SUBWAY_LINES_MAP.put("10286", 5);
		SUBWAY_LINES_MAP.put("10288", 5);
		SUBWAY_LINES_MAP.put("10452", 6);
		SUBWAY_LINES_MAP.put("10454", 6);
		SUBWAY_LINES_MAP.put("10534", 7);
		SUBWAY_LINES_MAP.put("10536", 7);
		SUBWAY_LINES_MAP.put("10538", 7);
		SUBWAY_LINES_MAP.put("10540", 7);
		SUBWAY_LINES_MAP.put("10542", 7);
		SUBWAY_LINES_MAP.put("10544", 7);
		SUBWAY_LINES_MAP.put("10546", 7);
		SUBWAY_LINES_MAP.put("10552", 7);
		SUBWAY_LINES_MAP.put("10554", 7);
		SUBWAY_LINES_MAP.put("10556", 7);
	}
	
	/**
	 * Expands a station's combination code into its line keys. For example, code 3 (O_B) gives
	 * {"2", "5"}. An unknown id or an unlisted code gives an empty array, never null.
	 */
	public static String[] getLinesKeyForStationId(String id){
		
		ArrayList<String> keys = new ArrayList<String>();
		
		if (SUBWAY_LINES_MAP.containsKey(id)){
			// The case labels repeat the values of the constants above. Changing a constant means
			// changing the matching case too.
			switch (SUBWAY_LINES_MAP.get(id).intValue()) {
			case 1: //G_O_Y
				keys.add("1");
				keys.add("2");
				keys.add("4");
				break;
			case 2: //G_O
				keys.add("1");
				keys.add("2");
				break;
			case 3: //O_B
				keys.add("2");
				keys.add("5");
				break;
			case 4: //G
				keys.add("1");
				break;
			case 5: //O
				keys.add("2");
				break;
			case 6: //Y
				keys.add("4");
				break;
			case 7: //B
				keys.add("5");
				break;
			default:
				break;
			}
		}	
		
		return keys.toArray(new String[keys.size()]); 
		
	}
	
	/**
	 * Returns the raw combination code, or -1 when the id is not in the map. The containsKey check
	 * keeps a missing key from being unboxed as null.
	 */
	public static int getKeyForStationId(String id){
		
		return SUBWAY_LINES_MAP.containsKey(id)?SUBWAY_LINES_MAP.get(id):-1;
				
	}
	
}
