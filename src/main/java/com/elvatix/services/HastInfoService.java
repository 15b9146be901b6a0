/*
 * Fetches transit data over HTTP for a bus, a stop and a date, and hands each result to the
 * listener set for its kind: passage messages, schedules, stop messages or next passages. Each
 * request method builds a URL from a fixed base, a request-type parameter and ';'-separated query
 * fields. It then reads the whole UTF-8 response line by line and parses it. Calls block on
 * network reads. When the request fails, next-passage lookups fall back to the local timetable,
 * using the Context stored by getNextPassage.
 */
package com.elvatix.services;

import android.content.Context;

import com.elvatix.analytics.Analytics;
import com.elvatix.config.CfgManager;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.Passage;
import com.elvatix.transitobj.Stop;
import com.elvatix.utils.DateTimeUtils;
import com.elvatix.utils.StringUtils;
import com.elvatix.utils.TimeTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HastInfoService {

	/**
	 * This base already holds its request type and query key, so getMessageForBusStop appends only
	 * the ';'-separated fields.
	 */
	private static final String MESSAGE_API_URL = "http://api.transit.example/message-api-hastinfo2012/stm_info.aspx?requestType=100&query=";

	private static final String NEXT_REQUEST_ID = "requestType=101&query=";

	private static final String SCHEDULE_REQUEST_ID = "requestType=103&query=";

	private static final String PASSAGE_MESSAGE_REQUEST_ID = "requestType=109&query=";

	private static final String SERVER_PASSAGE_API = "http://api.transit.example/passage-api-hastinfo2012/stm_info.aspx?";

	private static final String SERVER_PASSAGE_MESSAGE_API = "http://api.transit.example/message-api-hastinfo2012/stm_info.aspx?";

	private static String serverUrl = "http://api.transit.example/hiproxy/stm_info.aspx?";
	
	public static void setServerUrl(String url){
		serverUrl = url;
	}

	
	public interface HastInfoPassageMessageListener{
		public void onPassageMessageReturned(String mesg);
	}

	private HastInfoPassageMessageListener passageMessageListener;
	private HastInfoScheduleListener scheduleListener;
	private HastInfoMessageListener messageListener;
	private HastInfoNextReceiver nextReceiver;
	/**
	 * getNextPassage sets this and getLocalNextTime reads it for the local timetable; it stays
	 * null until getNextPassage runs.
	 */
	private Context context;

	// PassageMessage
	public void setHastInfoPassageMessageListener(HastInfoPassageMessageListener hpml){
		this.passageMessageListener = hpml;
	}

	// Schedules
	public void setHastInfoScheduleListener(HastInfoScheduleListener hsl) {
		this.scheduleListener = hsl;
	}

	// Real Time Messages
	public void setHastInfoMessageListener(HastInfoMessageListener hml) {
		this.messageListener = hml;
	}

	// Next Service
	public void setHastInfoNextListener(HastInfoNextReceiver hnr) {
		this.nextReceiver = hnr;
	}

	// **** OTRM Messages ****/
	public void getOtrmMessage(Bus bus,Stop stop,String dateString){
		
	}

	// **** Passage Messages ****/
	public void getPassageMessage(final Passage p){
		// Any failure, including an unset listener, is swallowed, so the caller gets no callback
		// instead of an error.
		try{
			URL url = null;
			String mesg = "";

			url = new URL(SERVER_PASSAGE_MESSAGE_API+
					PASSAGE_MESSAGE_REQUEST_ID+
					DateTimeUtils.dateToString(p.passageDateTime)+";"+
					p.passageTime+";"
					+p.getTransitTag()+";"
					+CfgManager.LOCALE);
					
				
		

			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"))) {
				String line = null;
				while ((line = in.readLine()) != null) {
					mesg += line+"\n";

				}
			}

			// A message is delivered only when the response is longer than one character and
			// contains neither "null" nor "Bsd request"; otherwise no callback is made.
			if(mesg!=null && !mesg.contains("null") && mesg.length()>1&& !mesg.contains("Bsd request")){
				passageMessageListener.onPassageMessageReturned(mesg);
			}


		} catch(Exception ex){

		}
	}

	public void getSchedule(Bus bus, Stop stop, final String dateString) {
		URL url = null;
		String result = "";
		boolean receivedScheduleData = false;
		ArrayList<Passage> passageList = new ArrayList<Passage>();
		try {
			// Every call first reports onRequestSend, so the schedule listener must be set. The
			// query is date, bus number, direction, stop number and locale.
			scheduleListener.onRequestSend();
			url = new URL(SERVER_PASSAGE_API
					+ SCHEDULE_REQUEST_ID
					+ dateString
					+ ";"+bus.getNumber()+";"
					+bus.getDirectionIdentifier()+";"
					+stop.getNumber()+";"
					+ CfgManager.LOCALE);

			System.out.println(url.toString());


			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					url.openStream(), "UTF-8"))) {

				String line = null;
				while ((line = in.readLine()) != null) {
					result += line+"\n";

				}
			}

			String[] data = result.split("\n");
			String[] infos;
			for (String pass : data) {
				// Each passage line holds at least six fields separated by ';'
				infos = pass.split(";");
				// Lines with fewer than six ';'-fields are skipped. One line with six or more
				// marks the schedule data as received, even if the filter below drops it.
				if(infos.length>=6){
					receivedScheduleData = true;
					
					// Level "any" keeps every passage, "rm" keeps those whose third field is "1"
					// and "wc" those whose fourth field is "1"; any other level keeps none.
					if(CfgManager.getAccessibilityLevel().equalsIgnoreCase("any")){
						passageList.add(new Passage(infos[0], infos[1], infos[2], infos[3], infos[4], infos[5], infos[5],bus.getNumber(),bus.getDirectionIdentifier(),stop.getNumber(),dateString));
					}else{
						

						if(CfgManager.getAccessibilityLevel().equalsIgnoreCase("rm")){
							if(infos[2].equalsIgnoreCase("1")){
								passageList.add(new Passage(infos[0], infos[1], infos[2], infos[3], infos[4], infos[5], infos[5],bus.getNumber(),bus.getDirectionIdentifier(),stop.getNumber(),dateString));
							}
						}else if(CfgManager.getAccessibilityLevel().equalsIgnoreCase("wc")){
							if(infos[3].equalsIgnoreCase("1")){
								passageList.add(new Passage(infos[0], infos[1], infos[2], infos[3], infos[4], infos[5], infos[5],bus.getNumber(),bus.getDirectionIdentifier(),stop.getNumber(),dateString));
							}
						}
					}			

					
					
					
				}

			}

			passageList = DateTimeUtils.findNextPassage(passageList,DateTimeUtils.convertStringToDate(dateString));

			if(passageList.size()>0){		
				scheduleListener.onRequestReceived(passageList);
			}else{
				// An empty list counts as an error only when no well-formed line arrived;
				// otherwise the listener receives the empty list.
				if(!receivedScheduleData){
					scheduleListener.onRequestError(dateString);
				}else{
					 scheduleListener.onRequestReceived(passageList);
				}				
			}
			
			// Records the online-request event after every completed read; an empty result also
			// records the offline event.
			Analytics.TriggerAction(Analytics.AnalyticsAction.TIMETABLES_ONLINE_REQUEST,"");
			
			// The listener already has its one answer above.
			if(passageList.size()==0){
				Analytics.TriggerAction(Analytics.AnalyticsAction.TIMESTABLE_OFFLINE_REQUEST,"");
			}		
			

		} catch (Exception ex) {
			// Any failure while building the URL, reading or parsing records the offline event and
			// reports the date string as the error.
			Analytics.TriggerAction(Analytics.AnalyticsAction.TIMESTABLE_OFFLINE_REQUEST,"");
			System.out.println(ex.toString());			
			
				scheduleListener.onRequestError(dateString);

			

		}



	}

	public void getMessageForBusStop(Bus bus, Stop stop, String date) {
		try {
			URL url = null;
			String result = "";
			// The query is locale, date, bus number, direction and stop number. Lines are joined
			// without separators because the body is parsed as one JSON array.
			url = new URL(MESSAGE_API_URL + CfgManager.LOCALE
					+ ";" + date
					+ ";"+bus.getNumber()
					+ ";"+bus.getDirectionIdentifier()
					+ ";"+stop.getNumber());

			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"))) {
				String line = null;
				while ((line = in.readLine()) != null) {
					result += line;

				}
			}
			String messages = null;
			if (result != null && result.length() > 0) {
				JSONArray json = new JSONArray(result);
				MessageOTRM message ;
				for (int i = 0; i < json.length(); i++) {							
					// Each item's "Text" goes through MessageOTRM; items whose prepared message is
					// null are dropped and the rest are joined with blank lines.
					JSONObject item = json.getJSONObject(i);

					message = new MessageOTRM(item.getString("Text"));
					message.PrepareMessageText();
					if(message.getMessage() != null){

						if(messages == null){
							messages = "";						
						}

						messages+= message.getMessage()+"\n\n";		
					}					

				}			
			}

			// Nothing is delivered when no item produced text; errors are only printed, so
			// failures make no callback.
			if(messages!= null && messages.length() > 0){
				messageListener.onMessageReceived(messages, false);
			}


		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

	}

	public void getNextPassage(Bus bus, Stop stop, Context ctx,boolean onlyRealTime) throws ParseException {
		this.context = ctx;
		try {
			
			URL url = null;
			String result = "";
			url = new URL(SERVER_PASSAGE_API
					+NEXT_REQUEST_ID
					+ DateTimeUtils.currentDateToString()
					+ ";"+DateTimeUtils.getCurrentTime()
					+ ";"+stop.getNumber()
					+";"+CfgManager.getAccessibilityLevel()
					+";"+bus.getNumber()+";"+bus.getDirectionIdentifier());
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(),"UTF-8"))) {
				String line = null;
				boolean validTimeResult = false;
				while ((line = in.readLine()) != null) {
					// Each line without "bsd", in any case, is formatted and appended with " - ",
					// while a line with it wipes everything gathered so far. The last line decides
					// validity: lines t1 and t2 give "t1 - t2 " after the trim below.
					if (!line.toLowerCase().contains("bsd")) {
						validTimeResult = true;
						result += StringUtils.hastusTimeFormater(line)+" - ";
					} else {
						validTimeResult = false;
						if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
							result = "";
						}else{
							result = "";
						}
					}
				}
				if(validTimeResult){
				result = result.substring(0, result.length() - 2);
				}
			}
			// The receiver gets an empty string when the body is empty or its last line holds
			// "bsd".
			nextReceiver.onNextPassagesReceived(result);
			
			
		}catch(Exception ex){
			// Any failure falls back to the local timetable unless onlyRealTime is set, in which
			// case the receiver is not called.
			if(!onlyRealTime){
				nextReceiver.onNextPassagesReceived(getLocalNextTime(bus, stop));
			}
		}

	}


	private String getLocalNextTime(Bus bus,Stop stop) throws ParseException{
		String result = "";

		try{
			// Loads today's passages and the next day's from the local timetable, each with its
			// own service id.
			String serviceId = DateTimeUtils.getServiceIdForToday();

			ArrayList<Passage> passages = TimeTable.getTimeList(bus.getNumber(), stop.getNumber(),bus.getDirectionIdentifier(), serviceId, DateTimeUtils.currentDateToString(), context);
			
			String serviceIdNext = DateTimeUtils.getServiceIdForDate(DateTimeUtils.getNextDate());

			ArrayList<Passage> passagesNextday = TimeTable.getTimeList(bus.getNumber(), stop.getNumber(),bus.getDirectionIdentifier(), serviceIdNext, DateTimeUtils.dateToString(DateTimeUtils.getNextDate()), context);
			
			ArrayList<String> next = new ArrayList<String>();
			int cnt = 0;
			for(Passage p:passages){
				if(CfgManager.getAccessibilityLevel().equals("wc")){
					
					// Keeps today's passages for which compareDates against now returns 2, limited
					// to wheelchair passages at "wc" or adapted ones at "rm".
					if(p.wheelchair && DateTimeUtils.compareDates(DateTimeUtils.getCurrentDate(), p.passageDateTime) == 2){
						cnt++;
						next.add(p.formattedTime());
					}
					
				}else if(CfgManager.getAccessibilityLevel().equals("rm")){
					if(p.adapted && DateTimeUtils.compareDates(DateTimeUtils.getCurrentDate(), p.passageDateTime) == 2){
						cnt++;
						next.add(p.formattedTime());
					}
					
				}else{
					
					if(DateTimeUtils.compareDates(DateTimeUtils.getCurrentDate(), p.passageDateTime) == 2){
						cnt++;
						next.add(p.formattedTime());
					}
					
				}
	
			}
			
			// Next-day passages are used only when today kept none; they get the same
			// accessibility filter but no time test.
			if(cnt==0){
				if(passagesNextday.size()>0){
					for(Passage p:passagesNextday){
						if(CfgManager.getAccessibilityLevel().equals("wc")){
							
							if(p.wheelchair){
								next.add(p.formattedTime());
							}
							
						}else if(CfgManager.getAccessibilityLevel().equals("rm")){
							if(p.adapted){
								next.add(p.formattedTime());
							}
							
						}else{
							next.add(p.formattedTime());
						}			
					}
				}
			}
			// Joins at most three times, since the loop stops after index 2.
			for(int i = 0;i < next.size();i++){
				result+=next.get(i)+" - ";
				if(i==2){
					break;
				}
			}
			// Drops the trailing "- ", so "t1 - t2 - " becomes "t1 - t2 "; with no times, or after
			// any error, the result stays empty.
			if(next.size()>0){
				result = result.substring(0, result.length() -2);
			}

		}catch(Exception ex){
		}

		return result;
	}
	
	
}
