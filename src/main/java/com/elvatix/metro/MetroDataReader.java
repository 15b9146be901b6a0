/*
 * Loads the metro station data from a locale-specific XML file on external storage and feeds it to
 * MetroDataXMLParser, which fills the MetroLinesList maps. Parsing runs synchronously inside the
 * constructor, on the caller's thread.
 */
package com.elvatix.metro;

import android.os.Environment;

import com.elvatix.config.CfgManager;

import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MetroDataReader {
	
	private final String SOURCEFR = "file://" + Environment.getExternalStorageDirectory().toString() + "/stm/stm/metro/metro.xml";
	
	private final String SOURCEEN = "file://" + Environment.getExternalStorageDirectory().toString() + "/stm/stm/metro/en-metro.xml";
	
	public static boolean isReady = false;
	
    public MetroDataReader() {
    	
		start();
	}

	private void start(){
		try{
			isReady = false;
			SAXParserFactory spf = SAXParserFactory.newInstance(); 
			SAXParser sp = spf.newSAXParser(); 
			XMLReader xr = sp.getXMLReader();
			URL sourceUrl;
			if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
		    	sourceUrl = new URL(SOURCEFR);
		    } else {
		    	sourceUrl = new URL(SOURCEEN);
		    }
			MetroDataXMLParser metroDataXMLHandler = new MetroDataXMLParser();
			xr.setContentHandler(metroDataXMLHandler); 
			xr.parse(new InputSource(sourceUrl.openStream()));
			
			// Reached only if parsing finishes. Any exception is swallowed and leaves isReady
			// false, including a missing file or the handler throwing on a transfer station whose
			// earlier line was not read yet.
			isReady = true;
		
		} catch (Exception e){
			
		}
		
	}
	
	public boolean isReady(){
		return isReady;
	}

}
