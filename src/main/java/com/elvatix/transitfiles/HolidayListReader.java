package com.elvatix.transitfiles;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class HolidayListReader {

	private static HashMap<String, String> hMap = new HashMap<String, String>();
	
	public static boolean isReady = false;
	
	public HolidayListReader(){
		readHolidayListFile();
	}
	
	/**
	 * The key is the second field and the value the first; blank lines and lines without both
	 * fields are skipped. A repeated key keeps the last value, and the static map is never cleared
	 * between reads.
	 */
	private void readHolidayListFile(){
		isReady = false;
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/stm/holidays.isr");
		try (FileInputStream fIn = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fIn, "UTF-8"))) {
			  
			String strLine = null;
			  
			while((strLine = br.readLine()) != null){
				if(!strLine.equalsIgnoreCase("")){
					String[] data = strLine.split(";");
					// A line without both fields is skipped.
					if(data.length > 1)
						hMap.put(data[1], data[0]);
				}
			}

			// Stays false when the file cannot be read.
			isReady = true;
		}
		catch(IOException e){}
	}
	
	public static boolean isHoliday(String date){
		return hMap.containsKey(date);
	}
	
	public static String getDayIdentifierForDate(String date){
		return hMap.get(date);
	}
}
