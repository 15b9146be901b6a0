package com.elvatix.stmconversion;

import android.content.Context;

import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/***
 * Loads the service conversion maps from the Conversion.xml asset
 *
 */
public class ServicesConverter {

	/**
	 * Both maps are replaced by the handler's maps only after a full parse. They stay empty if the
	 * parse fails.
	 */
	public HashMap<String, ItemConverted> conversionMap = new HashMap<String, ItemConverted>();
	public HashMap<String, String> reverseConversionMap = new HashMap<String, String>();
	
	/**
	 * opens the Conversion.xml and parses its content
	 * @param context context used to open the asset
	 */
	public void start(Context context) {
		// Any failure, such as a missing asset or bad XML, is ignored, and the maps are left as
		// they were.
		try { 
			SAXParserFactory spf = SAXParserFactory.newInstance(); 
			SAXParser sp = spf.newSAXParser(); 
			XMLReader xr = sp.getXMLReader(); 
			STMConversionXMLHandler stmcXMLHandler = new STMConversionXMLHandler(); 


			xr.setContentHandler(stmcXMLHandler); 
			xr.parse(new InputSource(context.getAssets().open("Conversion.xml")));
			conversionMap = stmcXMLHandler.conversionMap;
			reverseConversionMap = stmcXMLHandler.reverseConversionMap;
		}

		catch (Exception e) {
		}

	}
}
