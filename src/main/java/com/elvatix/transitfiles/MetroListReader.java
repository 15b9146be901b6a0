/*
 * Loads the metro line list from a semicolon-separated file into static state when an instance is
 * built, then serves it through static getters. After the file lines, a fixed entry with id "-1"
 * is appended, and init is set only when the whole read succeeds. Lookups by id return null until
 * then.
 */
package com.elvatix.transitfiles;

import android.os.Environment;

import com.elvatix.transitobj.MetroLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class MetroListReader{

	private static boolean init = false;

	/**
	 * Null until the first instance is built.
	 */
	private static ArrayList<MetroLine> metroLineList = null;
	
	/**
	 * Resets init and replaces the list, so lookups return null until the file has been read
	 * again.
	 */
	public MetroListReader(){
		init = false;
		metroLineList = new ArrayList<MetroLine>();
		readMetroLineFile();
	}

	private void readMetroLineFile(){
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/stm/stm/metro/metrolist.dat");
		try (FileInputStream fIn = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fIn, "UTF-8"))) {
			  
			String strLine = null;
			  
			while((strLine = br.readLine()) != null){
				String[] data = strLine.split(";");
				// Lines with fewer than three fields are skipped.
				if(data.length > 2)
					metroLineList.add(new MetroLine(data[0], data[1], data[2]));
			}

			// Added only after a successful read, so it is the last entry. MetroLine's static name
			// helpers return the text "null" for this id.
			metroLineList.add(new MetroLine("-1", "Plan du métro", "Métro map"));

			init = true;
		}
		catch (IOException e) {}
	}
	
	/**
	 * Returns the shared list even when init is false. After a failed read it holds the lines
	 * added before the error, and it is null before any instance exists.
	 */
	public static ArrayList<MetroLine> getMetroLineList(){
		return metroLineList;
	}	
	
	public static boolean isInit(){
		return init;
	}
	
	/**
	 * A linear search that compares ids ignoring case and returns the first match. It returns null
	 * when nothing matches or the list is not loaded.
	 */
	public static MetroLine getMetroLineForId(String id){
		if(isInit()){
			MetroLine ml = null;
			Iterator<MetroLine> it = metroLineList.iterator();
			
			while(it.hasNext()){
				ml = it.next();
				if(ml.getMetroLineId().equalsIgnoreCase(id))
					return ml;
			}
			
			return null;
		}
		else
			return null;
	}
}
