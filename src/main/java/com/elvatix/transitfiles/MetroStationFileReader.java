/*
 * Reads the station file of one metro line, named after the line id under the metro folder, each
 * time a method is called. One method checks whether an id appears as a line's first field. The
 * other builds MetroStation objects for every line with at least two fields, optionally sorted by
 * name.
 */
package com.elvatix.transitfiles;

import android.os.Environment;

import com.elvatix.transitobj.MetroStation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class MetroStationFileReader{

	/**
	 * Returns the first field as written in the file when it equals key ignoring case, so key "ab"
	 * with a line "AB;..." returns "AB". It returns null when no line matches, or when the file
	 * cannot be read, after printing the stack trace.
	 */
	public static String getStationIdForKey(String lineId, String key){
		File file = new File(Environment.getExternalStorageDirectory().toString() + 
					"/stm/stm/metro/" + lineId + ".dat");
		try (FileInputStream fIn = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fIn, "UTF-8"))) {
			  
			String strLine = null;
			  
			while((strLine = br.readLine()) != null){
				String[] stopData = strLine.split(";");
				if(stopData[0].equalsIgnoreCase(key))
					return stopData[0];
			}
		}
		catch(IOException e){
			e.printStackTrace();
		}

		return null;
	}
	
	public static ArrayList<MetroStation> getMetroStationForMetroLineId(String lineId, boolean alphaOrder){
		
		ArrayList<MetroStation> msList = new ArrayList<MetroStation>();
		File file = new File(Environment.getExternalStorageDirectory().toString() + 
					"/stm/stm/metro/" + lineId + ".dat");
		try (FileInputStream fIn = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fIn, "UTF-8"))) {
			  
			String strLine = null;
			  
			while((strLine = br.readLine()) != null){
				String[] stopData = strLine.split(";");
				// Each station gets lineId as its line and the first two fields as its id and
				// name. Shorter lines are skipped, and a read error returns the stations gathered
				// so far.
				if(stopData.length > 1)
					msList.add(new MetroStation(lineId, stopData[0], stopData[1]));
			}
			
		}
		catch(IOException io){}
		
		// Sorted by station name when alphaOrder is set; otherwise file order is kept.
		if(alphaOrder)
			Collections.sort(msList);

		return msList;
	}
}
