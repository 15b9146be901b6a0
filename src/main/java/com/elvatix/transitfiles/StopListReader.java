/*
 * Loads the stop list from a semicolon-separated file on a background thread started by the
 * constructor, keeping the first stop for each number in a sorted list and a number-keyed map. The
 * map is filled as lines are read, so lookups can succeed before loading ends. The list is only
 * handed out once init is set, and callers poll isInit to know when loading is complete.
 */
package com.elvatix.transitfiles;

import android.os.Environment;

import com.elvatix.transitobj.Stop;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StopListReader{
	
	/**
	 * Null until the first instance is built, so getStopForStopId called before then throws
	 * NullPointerException.
	 */
	public static Map<String, Stop> stopHashMap = null;
	public static ArrayList<Stop> stopList;
	
	/**
	 * Volatile, so a thread that reads true also sees the list and map contents written before it
	 * was set.
	 */
	private static volatile boolean init = false;
	
	public StopListReader(){		
		// Filled on the reading thread while others look stops up, so access is synchronized.
		stopHashMap = Collections.synchronizedMap(new HashMap<String, Stop>());
		// The constructor returns at once, while reading and sorting happen on this new thread.
		new Thread(new Runnable() {
			@Override
			public void run(){
				readStopListFile();
			}
		}).start();
	}
	
	private void readStopListFile(){
		stopList = new ArrayList<Stop>();
		// Tracks stop numbers already seen. Only the presence of a key matters; the stored value
		// is never read.
		HashMap<String, String> filter = new HashMap<String, String>();
		
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/stm/stm/listearret.isr");
		try (FileInputStream fIn = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fIn, "UTF-8"))) {
			  
			String strLine = null;
			
			while((strLine = br.readLine()) != null){
				String[] data = strLine.split(";");
				if(data.length > 2){
					Stop stop = new Stop(data[0], data[1], data[2]);
					
					// Keep only the first stop read for each stop number
					if(filter.get(stop.getNumber()) == null){
						stopList.add(stop);
						stopHashMap.put(stop.getNumber(), stop);
						filter.put(stop.getNumber(), "NULL_DATA");
					}
				}
			}

			// Sorted only after every line is read, and init is set after that.
			Collections.sort(stopList);

			init = true;
		}
		catch(IOException e){}
	}
	
	public static ArrayList<Stop> getStopList(){		
		// Until loading finishes, a new empty list is returned rather than the partly filled one.
		return init ? stopList : new ArrayList<Stop>();
	}
	
	public static boolean isInit(){
		return init;
	}

	public static Stop getStopForStopId(String stopId){
		// Returns null for an unknown number or for one not read yet.
		return stopHashMap.get(stopId);
	}
	
}
