/*
 * Holds the application settings as a string map, serialized to a binary file under external
 * storage, and mirrors each value into public static fields for callers that read them directly.
 * The constructor ensures the folder and file exist, writing defaults when the file is missing;
 * initConfiguration then loads the map and refreshes the statics. Each setter puts one key and
 * calls commitChange, which refreshes the statics, pushes the satellite flag to MapMainActivity
 * and rewrites the whole file. The map is static, so all instances share and overwrite the same
 * settings; loadBundleConfig separately reads database version data from a text file.
 */
package com.elvatix.config;

import android.os.Environment;

import com.elvatix.stm.MapMainActivity;
import com.elvatix.utils.DateTimeUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * Manage and read the application configuration. Configuration is stored in a hash table dump into
 * a binary file on the devices external storage. A method is provided to parse a text file
 * to obtain the version and last valid date of the database.
 *
 */
public class CfgManager implements Serializable
{
	private static final long serialVersionUID = 2L;
	public static final String LOCALE_FR 	   = "fr";
	public static final String LOCALE_EN 	   = "en";
	/**
	 * Mirrors the "locale" key; overwritten by createConfigurationFile, commitChange and
	 * initConfiguration.
	 */
	public static String LOCALE = LOCALE_FR;
	public static boolean METRO_ALPHA;
	public static boolean MAP_SATELLITE;
	public static boolean BIXI_DISPLAY;
	public static boolean COMMUNAUTO_DISPLAY;
	
	public static String SERVICE_TYPE;
	
	/**
	 * Shared by every instance; null until createConfigurationFile or initConfiguration assigns
	 * it, so getters need one of those to have run first.
	 */
	private static HashMap<String, String> configurationHashMap;
	public static String DATABASE_VERSION = "";
	public static int DATABASE_LAST_VALID_DATE = 0;
	public static String SCHEDULES_LAST_DATE = "";
	
	/**
	 * Resets the loaded flag, so isInit stays false until a later initConfiguration call reads a
	 * map from the file.
	 */
	public CfgManager()
	{
	    init = false;
		File mainFolder = new File(CONFIG_PATH);
		File mainFile 	= new File(CONFIG_PATH + CONFIG_FILE);
		try
		{
			// A plain file sitting where the folder should be is deleted and replaced by a folder.
			if(!mainFolder.exists()) mainFolder.mkdirs(); else if(!mainFolder.isDirectory()) {mainFolder.delete(); mainFolder.mkdirs();}	
			// A missing file is written with defaults, which also sets the static map and fields;
			// when the file exists nothing is loaded here, so callers follow with
			// initConfiguration.
			if(!mainFile.exists()) 	 createConfigurationFile();  else if(mainFile.isDirectory()) {mainFile.delete();}
		}
		catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Writes an empty map to a scratch file and swallows every failure, so it returns true whether
	 * or not the write succeeded.
	 */
	public static boolean isStorageReady()
	{
		HashMap<String, String> cache = new HashMap<String, String>();
		ObjectOutputStream oOut;
		try 
		{
			FileOutputStream fOut = new FileOutputStream(CONFIG_PATH + "cache.dat");
			oOut = new ObjectOutputStream(fOut);
			oOut.writeObject(cache);
			oOut.flush();
			oOut.close();
		} 
		catch (Exception e) {} 
		catch (Throwable e) {}
		return true;
	}
	
	private static final String CONFIG_PATH = Environment.getExternalStorageDirectory().toString() + "/stmdata/configuration/";
	private static final String CONFIG_FILE = "cfg.stm";
	private static final String BUNDLE_CONFIG_PATH = Environment.getExternalStorageDirectory().toString() + "/stm/";
	private static final String BUNDLE_CONFIG_FILE = "version.isr";
	/**
	 * These static checks read SERVICE_TYPE and need it set by initConfiguration or
	 * createConfigurationFile first, otherwise the call dereferences null.
	 */
	public static boolean getWheelChairState() {return SERVICE_TYPE.equalsIgnoreCase("wc");}
	public static Date getLastValidDateForSchedules(){return DateTimeUtils.convertStringToDate(CfgManager.SCHEDULES_LAST_DATE);}
	/**
	 * Maps "wc" to "wc" and "rmobility" to "rm"; any other type, including "regular", gives "any".
	 */
	public static String getAccessibilityLevel() {return SERVICE_TYPE.equalsIgnoreCase("wc")?"wc":(SERVICE_TYPE.equalsIgnoreCase("rmobility")?"rm":"any");}
	/**
	 * True for "wc" as well as "rmobility", so wheelchair service counts as reduced mobility.
	 */
	public static boolean getReducedMobilityState() {return SERVICE_TYPE.equalsIgnoreCase("wc") || SERVICE_TYPE.equalsIgnoreCase("rmobility");}
	public static boolean getRegularState() {return SERVICE_TYPE.equalsIgnoreCase("regular");}
	public static String getLocaleName() {return LOCALE.equalsIgnoreCase(LOCALE_FR)?"FRANÇAIS":"ANGLAIS";}
	/**
	 * Set only when initConfiguration reads a map from the file.
	 */
	private static boolean init = false;
	/**
	 * Reads the version file line by line: the first line becomes DATABASE_VERSION, the second is
	 * skipped, the third sets both the schedule date string and its integer form, and later lines
	 * are ignored.
	 */
	public static void loadBundleConfig()
	{
		try
		{
			File versionFile = new File(BUNDLE_CONFIG_PATH+BUNDLE_CONFIG_FILE);
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(versionFile), "UTF-8"))) {
				String strLine;
				int cnt = 0;
				while ((strLine = br.readLine()) != null)
				{
				  if(cnt == 0)
					  DATABASE_VERSION = strLine;
				  else
				  if(cnt == 2)
				  {
					  SCHEDULES_LAST_DATE = strLine;
					  // The string is stored before parsing, so a third line such as "12345" gives
					  // "12345" and 12345, while a non-numeric line keeps the new string with the
					  // old integer, and the exception is swallowed.
					  DATABASE_LAST_VALID_DATE = Integer.parseInt(strLine);
				  }
				  cnt++;
				}
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	private BixiChangeListener bixiListener = null;
	private CommunautoChangeListener cautoListener = null;
	
	public void setOnBixiChangeListener(final BixiChangeListener listener){bixiListener = listener;}
	public void setOnCommunautoChangeListener(final CommunautoChangeListener listener){cautoListener = listener;}
	/**
	 * Sets the statics and the map to defaults: French locale, regular service and every map flag
	 * false, then writes the map; a write failure is ignored and the defaults stay only in memory.
	 */
	public void createConfigurationFile()
	{
		HashMap<String, String> configMap = new HashMap<String, String>();
		LOCALE = LOCALE_FR;
		SERVICE_TYPE = "regular";
		METRO_ALPHA = false;
		MAP_SATELLITE = false;
		BIXI_DISPLAY = false;
		COMMUNAUTO_DISPLAY = false;
		configMap.put("locale", "fr");
		configMap.put("bus_service", "regular");
		configMap.put("metro_aplha_order", "false");
		configMap.put("map_satellite", "false");
		configMap.put("map_bixi", "false");
		configMap.put("map_communauto", "false");
		configurationHashMap = configMap;
		ObjectOutputStream oOut;
		try 
		{
			FileOutputStream fOut = new FileOutputStream(CONFIG_PATH + CONFIG_FILE);
			oOut = new ObjectOutputStream(fOut);
			oOut.writeObject(configMap);
			oOut.flush();
			oOut.close();
		} 
		catch (IOException e) {}
	}
	
	/**
	 * Copies every key back into the static fields before writing, so the statics always match the
	 * map that was just saved.
	 */
	private void commitChange()
	{
		try 
		{
			LOCALE = configurationHashMap.get("locale");
			SERVICE_TYPE = configurationHashMap.get("bus_service");
			METRO_ALPHA = Boolean.parseBoolean(configurationHashMap.get("metro_aplha_order"));
			MAP_SATELLITE = Boolean.parseBoolean(configurationHashMap.get("map_satellite"));
			BIXI_DISPLAY = Boolean.parseBoolean(configurationHashMap.get("map_bixi"));
			COMMUNAUTO_DISPLAY = Boolean.parseBoolean(configurationHashMap.get("map_communauto"));
			// Forwards the satellite flag on every commit, whichever setting changed.
			MapMainActivity.setSatellite(MAP_SATELLITE);
			FileOutputStream fOut = new FileOutputStream(CONFIG_PATH+CONFIG_FILE);
			ObjectOutputStream oOut = new ObjectOutputStream(fOut);
			oOut.writeObject(configurationHashMap); 
			oOut.flush();
			oOut.close();
		}
		catch(IOException e) {}
	}
	
	/**
	 * Reads the shared map, so the value reflects the most recent load or set by any instance.
	 */
	public String getLocale(){return configurationHashMap.get("locale");}
	public void setLocale(final String locale)
	{
		configurationHashMap.put("locale", locale);
		commitChange();
	}
	
	public String getBusServiceState(){return configurationHashMap.get("bus_service");}
	public void setBusState(final String state)
	{
		configurationHashMap.put("bus_service", state);
		commitChange();
	}
	
	public boolean getMetroAlphaOrderStatus(){return Boolean.parseBoolean(configurationHashMap.get("metro_aplha_order"));}
	public void setMetroAlphaOrderState(final String state)
	{
		configurationHashMap.put("metro_aplha_order", state);
		commitChange();
	}
	
	public boolean getMapSatelliteViewStatus(){return Boolean.parseBoolean(configurationHashMap.get("map_satellite"));}
	public void setMapSatelliteState(final String state)
	{
		configurationHashMap.put("map_satellite", state);
		commitChange();
	}
	
	public boolean getMapShowBixiStatus(){return Boolean.parseBoolean(configurationHashMap.get("map_bixi"));}
	public void setMapShowBixiState(final String state)
	{
		configurationHashMap.put("map_bixi", state);
		commitChange();
	}
	
	public boolean getMapShowCommunautoStatus(){return Boolean.parseBoolean(configurationHashMap.get("map_communauto"));}
	public void setMapShowCommunautoState(final String state)
	{
		configurationHashMap.put("map_communauto", state);
		commitChange();
	}
	
	public static boolean isInit(){return init;}
	/**
	 * Replaces the shared map with the file contents and refreshes the statics; if the file is
	 * missing or unreadable the map becomes empty, string getters return null and boolean getters
	 * return false.
	 */
	public void initConfiguration()
	{
		  ObjectInputStream inputStream = null;
		  HashMap<String, String> temp = new HashMap<String, String>(); 
		  try 
		  {
			     inputStream = new ObjectInputStream(new FileInputStream(CONFIG_PATH+CONFIG_FILE))
			     {
			    	 @Override
			    	 protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			    	 {
			    		 // Only HashMap and String resolve; any other class in the stream throws
			    		 // InvalidClassException, which the IOException handler catches, leaving
			    		 // the map empty.
			    		 String name = desc.getName();
			    		 if(!name.equals(HashMap.class.getName()) && !name.equals(String.class.getName()))
			    			 throw new InvalidClassException(name, "Unexpected class in configuration file");
			    		 return super.resolveClass(desc);
			    	 }
			     };
			     // Reads until end of file, normally ending with EOFException; a null object in
			     // the stream also ends the loop.
			     for (;;) 
			     {
		            Object o = inputStream.readObject();
		            if (o == null) 
		            {
		               break;
		            } 
		            else 
		            {
		               // If the stream holds several maps, the last one read wins.
		               if(o instanceof HashMap) 
		               {
		                 temp = (HashMap<String, String>)o;
		                 init = true;
		               }
		            }
			     }
		   } 
		   catch(EOFException e) {} 
		   catch(ClassNotFoundException e) {} 
		   catch(FileNotFoundException x) {} 
		   catch(IOException e) {} 
		   finally 
		   {
				if (inputStream != null) 
				{
				   try{inputStream.close();}
				   catch (IOException e) {} 
			   }
				// Runs on every path, so a failed read still replaces the shared map, with an
				// empty one rather than the previous contents.
				configurationHashMap = temp;
		   }
		   // The statics are refreshed from whatever map was installed, null or false for missing
		   // keys.
		   LOCALE = configurationHashMap.get("locale");
		   SERVICE_TYPE = configurationHashMap.get("bus_service");
		   METRO_ALPHA = Boolean.parseBoolean(configurationHashMap.get("metro_aplha_order"));
		   MAP_SATELLITE = Boolean.parseBoolean(configurationHashMap.get("map_satellite"));
		   BIXI_DISPLAY = Boolean.parseBoolean(configurationHashMap.get("map_bixi"));
		   COMMUNAUTO_DISPLAY = Boolean.parseBoolean(configurationHashMap.get("map_communauto"));
	}
}
