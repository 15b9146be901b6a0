/*
 * Holds a metro line id with its French and English names, as read from the metro list file.
 * Static helpers map the numeric line ids 1, 2, 4 and 5 to colour names and display colours. The
 * static name helpers read CfgManager.LOCALE, while getMetroLineName takes the locale as an
 * argument.
 */
package com.elvatix.transitobj;

import android.graphics.Color;
import android.os.Build;

import com.elvatix.config.CfgManager;

public class MetroLine {

	private String metroLineId;
	private String metroLineNameFr;
	private String metroLineNameEn;

	public MetroLine(String id, String nFr, String nEn){
		metroLineId = id;
		metroLineNameFr = nFr;
		metroLineNameEn = nEn;
	}

	public String getMetroLineId(){
		return metroLineId;
	}

	/**
	 * Returns the French name only for locale "fr", in any case; every other locale gets the
	 * English name.
	 */
	public String getMetroLineName(String locale){
		return locale.equalsIgnoreCase("fr") ? metroLineNameFr : metroLineNameEn;
	}
	
	public static String[] getMetroLineKeys(){
		return new String[]{"1", "2", "4", "5"};
	}

	/**
	 * The id must parse as an integer, or NumberFormatException is thrown. An unknown id returns
	 * the four-letter string "null", not a null reference, so "-1" gives "null".
	 */
	public static String getLineNameForId(String id){
		if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
			switch(Integer.parseInt(id)){
			case 1:
				return "verte"; //green
			case 2:
				return "orange";
			case 4:
				return "jaune"; //yellow
			case 5:
				return "bleue"; //blue
			default:
				return "null";
			}
		}
		else{
			switch(Integer.parseInt(id)){
			case 1:
				return "green";
			case 2:
				return "orange";
			case 4:
				return "yellow";
			case 5:
				return "blue";
			default:
				return "null";
			}
		}
	}
	
	/**
	 * Same ids and fallback as getLineNameForId, with the names capitalised.
	 */
	public static String getUpperLineNameForId(String id){
		if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
			switch(Integer.parseInt(id)){
			case 1:
				return "Verte"; //green
			case 2:
				return "Orange";
			case 4:
				return "Jaune"; //yellow
			case 5:
				return "Bleue"; //blue
			default:
				return "null";
			}
		}
		else{
			switch(Integer.parseInt(id)){
			case 1:
				return "Green";
			case 2:
				return "Orange";
			case 4:
				return "Yellow";
			case 5:
				return "Blue";
			default:
				return "null";
			}
		}
	}
	
	/**
	 * Same ids and fallback as getLineNameForId, with the word for line added.
	 */
	public static String getFullLineNameForId(String id){
		if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
			switch(Integer.parseInt(id)){
			case 1:
				return "Ligne verte"; //green
			case 2:
				return "Ligne orange";
			case 4:
				return "Ligne jaune"; //yellow
			case 5:
				return "Ligne bleue"; //blue
			default:
				return "null";
			}
		}
		else{
			switch(Integer.parseInt(id)){
			case 1:
				return "Green line";
			case 2:
				return "Orange line";
			case 4:
				return "Yellow line";
			case 5:
				return "Blue line";
			default:
				return "null";
			}
		}
	}

	/**
	 * Unknown numeric ids get white, and a non-integer id throws NumberFormatException.
	 */
	public static int getColorForLineId(String lineId){
		switch( Integer.parseInt(lineId) ){            
		case 1:
			return android.graphics.Color.rgb(0, 141, 52); //green
		case 2:
			return android.graphics.Color.rgb(237, 127, 0); //orange
		case 4:
			// For one device model, matched ignoring case, yellow is built from hue 58, saturation
			// 0.81 and value 1 instead of the RGB value below.
			if(android.os.Build.MODEL.toLowerCase().equalsIgnoreCase("MB860")){
				float hsv[] = new float[3];
				hsv[0] = 58f;
				hsv[1] = .81f;
				hsv[2] = 1.0f;
				return Color.HSVToColor(hsv);
			}
			else
				return android.graphics.Color.rgb(255, 228, 0); //yellow
		case 5:
			return android.graphics.Color.rgb(0, 111, 183); //blue
		default:
			return android.graphics.Color.WHITE;
		}
	}
}
