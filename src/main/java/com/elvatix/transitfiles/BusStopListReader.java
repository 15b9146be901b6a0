/*
 * Reads the stops of one bus route from a per-route semicolon-separated file and returns them in
 * file order. Nothing is cached, so each call reads the file again, and a missing or unreadable
 * file yields an empty list.
 */
package com.elvatix.transitfiles;

import android.os.Environment;

import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.Stop;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BusStopListReader {
	
	public static ArrayList<Stop> getStopForBus(Bus bus){
		ArrayList<Stop> stopList = new ArrayList<Stop>();
		// The file name joins number, direction and the literal text null: route 24 in direction n
		// reads "24nnull.isr".
		File file = new File(Environment.getExternalStorageDirectory().toString() + 
					"/stm/stm/listecircuit/" + bus.getNumber() + bus.getDirectionIdentifier() + "null.isr");
		try (FileInputStream fIn = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fIn, "UTF-8"))) {

			String strLine = null;

			while((strLine = br.readLine()) != null){
				String[] stopData = strLine.split(";");
				// Lines with fewer than three fields are skipped.
				if(stopData.length > 2){
					Stop stop = new Stop(stopData[0], stopData[1], stopData[2]);
					stopList.add(stop);
				}
			}
			
		}
		catch(IOException io){}
		
		return stopList;
	}
}
