/*
 * Keeps a process-wide map of line id to MetroAlert, guarded by the class lock and refreshed once
 * a minute from a network XML feed on a Timer thread that the constructor starts. Each poll parses
 * the feed with MetroAlertXMLParser, whose listener stores every finished row. It then either
 * records how many lines are in alert or empties the map when none is. The static getters read the
 * same map under the class lock for display, and the instance methods post or cancel a system
 * notification naming the lines in alert. An instance must be built first, since it sets the
 * shared Context.
 */
package com.elvatix.metro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvatix.config.CfgManager;
import com.elvatix.stm.R;
import com.elvatix.stm.SplashScreen;
import com.elvatix.transitobj.MetroLine;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MetroAlertManager{
	
	private static final String SOURCE = "http://alerts.example/stm-otrm/extras/esm.xml";
	
	/**
	 * False while a poll runs; set true only when a poll ends without an outer exception, so after
	 * a failed poll it stays false until the next good one.
	 */
	public static boolean isReady = false;
	
	/**
	 * Set by the constructor and replaced by the application context in createNotification; both
	 * notification methods read it.
	 */
	public static Context context;
	
	/**
	 * Keyed by the raw line id text from the feed. Each poll replaces entries by id but does not
	 * remove them, so a line missing from a newer feed keeps its last alert until a poll finds no
	 * alert at all and clears the map.
	 */
	public static HashMap<String, MetroAlert> alertsMap = new HashMap<String, MetroAlert>();
	
	/**
	 * Number of lines in alert after the last poll; 0 after a poll with none or a poll that threw
	 * outside the parse step.
	 */
	public static int currentAlerts = 0;
	
	
	/**
	 * Returns false both for unknown ids and on any exception. The map is read and written under
	 * the class lock, since the poll runs on its own thread.
	 */
	public static synchronized boolean getAlertStateForLineId(String id){
		try {
			boolean alert = false;
			if (alertsMap.get(id) != null) {
				MetroAlert ma = alertsMap.get(id);
				alert = ma.hasAlert();
			}
			return alert;
		} catch (Exception e) {
			  e.printStackTrace();
			  return false;
		}
	}
	
	/**
	 * Returns the ids whose alert flag is set, in HashMap order, which is not fixed; an empty map
	 * gives an empty array.
	 */
	public static synchronized String[] getLines(){
		ArrayList<String> linesList = new ArrayList<String>();
		String[] keys = alertsMap.keySet().toArray(new String[alertsMap.keySet().size()]);
		for (String key : keys){
			if (alertsMap.get(key).hasAlert()) {
				linesList.add(key);
			}
		}
		
		return linesList.toArray(new String[linesList.size()]);
	}
	
	/**
	 * True if at least one stored line has its flag set; false on an empty map.
	 */
	public static synchronized boolean hasAlert(){
		boolean alert = false;
		String[] keys = alertsMap.keySet().toArray(new String[alertsMap.keySet().size()]);
		for (String key : keys){
			if (alertsMap.get(key).hasAlert()) {
				alert = true;
			}
		}
		
		return alert;
	}
	
	
	/**
	 * Each alerting line adds seven spaces, its full line name, a colon and its message in
	 * CfgManager.LOCALE, and trim() then drops the leading spaces of the first entry. With lines
	 * named N1 and N2 the result is "N1: m1       N2: m2". It is empty when no line is in alert.
	 */
	public static synchronized String getAlertStringForMarquee(){
		String banner = "";
		String[] keys = alertsMap.keySet().toArray(new String[alertsMap.keySet().size()]);
		for (String key : keys){
			if (alertsMap.get(key).hasAlert()) {
				banner += "       " + MetroLine.getFullLineNameForId(key) + ": " + alertsMap.get(key).getMessageForLocale(CfgManager.LOCALE);
			}
		}
		
		return banner.trim();
	}
	
	/**
	 * Returns "" for an unknown id or on any exception; otherwise the stored text, with the
	 * language chosen by MetroAlert.getMessageForLocale.
	 */
	public static synchronized String getAlertMessageForLocale(String id, String locale){
		try {
			String message = "";
		  if (alertsMap.get(id) != null) {
			MetroAlert ma = alertsMap.get(id);
			message = ma.getMessageForLocale(locale);
		  }
	      return message;
	    } catch (Exception e) {
          e.printStackTrace();
          return "";
        }
	}
	
	
	/**
	 * Runs poll() on a Timer thread at once and then every 60 * 1000 ms. The catch keeps an
	 * exception from ending the Timer thread, which would stop all later polls.
	 */
	public MetroAlertManager(Context ctx){
		context = ctx;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try{
					poll();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}  , 0 , 60 * 1000);
	}
	
	private void poll(){
		try{
			// Anyone reading isReady sees false from here until the bookkeeping below is done.
			isReady = false;
			SAXParserFactory spf = SAXParserFactory.newInstance(); 
			// the feed comes from the network: do not resolve external entities
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// A parser that rejects these features still parses the feed; only the failure is
				// logged.
				e.printStackTrace();
			}
			SAXParser sp = spf.newSAXParser(); 
			XMLReader xr = sp.getXMLReader();
			URL sourceUrl = new URL(SOURCE);
			MetroAlertXMLParser metroAlertXMLHandler = new MetroAlertXMLParser();
			metroAlertXMLHandler.setMetroAlertListener(new MetroAlertListener() {					
				@Override
				public void onMetroAlertCreated(String lineId, MetroAlert metroAlert) {
					// Each row is stored under the class lock, so readers on other threads never
					// see the map mid-change.
					synchronized (MetroAlertManager.class) {
						alertsMap.put(lineId, metroAlert);
					}
				}
			});
			xr.setContentHandler(metroAlertXMLHandler); 
			// A network or parse failure is caught here, so rows already delivered stay in the map
			// and the bookkeeping below still runs; the stream is closed either way.
			try (InputStream feed = sourceUrl.openStream()) {
				xr.parse(new InputSource(feed));
			} catch (Exception e)  {
				e.printStackTrace();
			}
			
			// hasAlert and getLines are synchronized on this same class lock, which the holding
			// thread can take again. With alerts, the count follows the number of alerting lines;
			// with none, the map is emptied, which also drops stored normal-service entries.
			synchronized (MetroAlertManager.class) {
				if(hasAlert()){
					if(currentAlerts != getLines().length){
						currentAlerts = getLines().length;
					}
				} else {
					currentAlerts = 0;
					alertsMap.clear();
				}
			}
			
			isReady = true;
		} catch (Exception e){
			e.printStackTrace();
			// Failures outside the parse step, such as parser setup or building the URL, drop all
			// stored alerts.
			synchronized (MetroAlertManager.class) {
				currentAlerts = 0;
				alertsMap.clear();
			}
		}
		
	}
	
	/**
	 * Removes the notification that createNotification posts, as both use the id 998877.
	 */
	public void clearNotification(){
		NotificationManager mNotificationManager;
		mNotificationManager  = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(998877);
	}

	/**
	 * Posts, or replaces, the notification with id 998877 that names the given lines; the texts
	 * follow CfgManager.LOCALE.
	 */
	@SuppressWarnings("deprecation")
	public void createNotification(String[] lines){
		
		NotificationManager mNotificationManager;
	    String title = "";
		if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
     		title = "STM Alerte métro";
     	} else {
     		title = "STM Métro alert";
     	}
	    	    
	    mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
	    Notification notifyDetails = new Notification(R.drawable.icon, title, System.currentTimeMillis());
	    context = context.getApplicationContext();
	    CharSequence contentTitle;
	    if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			contentTitle = "Alerte métro";
		} else {
			contentTitle = "Métro alert";
		}
	    String contentText = "";
	    // Each name is followed by ", " and the last two characters are then cut, so lines named
	    // N1 and N2 give "N1, N2". An empty array leaves the text empty and skips the cut.
	    for (String key : lines) {
			contentText += MetroLine.getFullLineNameForId(key) + ", ";
		}
	    contentText.trim();
	    if(contentText.length()>0){
          	  contentText = contentText.substring(0, contentText.length()-2);
          }
	    PendingIntent launchIntent;    	
	    // A tap opens the app from its launcher screen.
	    launchIntent = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreen.class), 16);
	    notifyDetails.setLatestEventInfo(context, contentTitle, contentText,  launchIntent);
	    mNotificationManager.notify(998877, notifyDetails);
	}
	
	public boolean isReady(){
		return isReady;
	}
	
	/**
	 * MetroAlertXMLParser calls this at the end of each row, passing the row's line id and its
	 * alert.
	 */
	public interface MetroAlertListener {
		  void onMetroAlertCreated(String lineId, MetroAlert metroAlert);
	}

}
