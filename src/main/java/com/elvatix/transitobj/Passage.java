package com.elvatix.transitobj;

import android.content.Context;

import com.elvatix.config.CfgManager;
import com.elvatix.db.DbMessageExtractor;
import com.elvatix.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds one bus passage at a stop, either from the timetable (first constructor) or from real-time
 * data (second constructor).
 */
public class Passage 
{	
	private String busId;
	private String stopId;
	private String directionId;
	private String dayId;
	public Date passageDate;
	public Date passageDateTime;
	public String passageTime;
	private Context ctx;
	public String message;
	
	
	public boolean hasMessage = false;
	public boolean isRealTime = false;
	
	public boolean wheelchair=false; //passage fauteuil roulant (ISR simple)
	public boolean adapted=false; //passage bus adapté (ISR simple)
	public boolean isNext=false; //s'il s'agit du prochain passage
	
	//Attribut requis pour gérer les annulation du service en temps reel
	public boolean regCancelled=false;
	public boolean mrCancelled=false;
	public boolean wcCancelled=false;
	
	/**
	 * Passage schedule-based
	 * @param passage
	 * @param bId
	 * @param sId
	 * @param dId
	 * @param dayTypeId
	 * @param passDate
	 * @param context 
	 */
	public Passage(String passage, String bId, String sId, 
						String dId, String dayTypeId, String passDate, Context context)
	{
		ctx=context;		
		busId=bId;
		stopId=sId;
		directionId=dId;
		dayId=dayTypeId;
		passageDate=DateTimeUtils.convertStringToDate(passDate);
		// Must run after the fields above are set: decoding reads passageDate for the Friday check
		// and uses ctx and the ids for the message lookup.
		passageTime=decodeTimeValues(passage);
				
		// Any failure of the message lookup is ignored and leaves message as decoding left it.
		try{
			DbMessageExtractor db = new DbMessageExtractor(context);
			try{
				String msg = db.getMessage(bId, dId, sId, dayTypeId, CfgManager.LOCALE);
				if(msg!=null && !msg.equals("null") && msg.length()>0)
				{
					message=msg;
					hasMessage=true;
				}
			}
			finally{
				db.close();
			}
		}
		catch(Exception e){}
		
		// passageTime is null when decoding drops a weekday ">v" time, so passageDateTime stays
		// null.
		if(passageTime!=null)
			passageDateTime = DateTimeUtils.convertDateTimeStringToDate(passDate,passageTime);
	}
	
	/**
	 * Constructor pour passage en temps reel
	 * @param passage
	 * @param reservedPlaces
	 * @param adaptedPlaces
	 * @param wheelchairPlaces
	 * @param message
	 * @param adaptedCancelled
	 * @param wheelchairCancelled
	 * @param busId
	 * @param directionId
	 * @param stopId
	 * @param passageDate
	 */
	public Passage(String passage, String reservedPlaces, String adaptedPlaces, 
					String wheelchairPlaces, String message, 
					String adaptedCancelled, String wheelchairCancelled, String busId, 
					String directionId, String stopId, String passageDate)
	{
		this.busId=busId;
		this.stopId=stopId;
		this.directionId=directionId;
		passageTime=passage;
		isRealTime=true;
		
		//On sait quoi on a des place non utilise
		if(adaptedCancelled.equalsIgnoreCase("1"))
			mrCancelled=true;
		if(wheelchairCancelled.equalsIgnoreCase("1"))
			wcCancelled=true;
		
		//Remplir les places annulee
		if(reservedPlaces.equalsIgnoreCase("0"))
			regCancelled = true;
		// An adapted count of "0" clears wheelchair, but the parse below still sets it again when
		// wheelchairPlaces is "1".
		if(adaptedPlaces.equalsIgnoreCase("0")){
			mrCancelled = true;
			wheelchair=false;
		}
		if(wheelchairPlaces.equalsIgnoreCase("0")){
			wcCancelled=true;
			wheelchair=false;
		}
		
		//Message
		if(message!=null && !message.equalsIgnoreCase("null") && message.length()>0){
			hasMessage=true;
			this.message=message;
		}
		
		//Date
		passageDateTime = DateTimeUtils.convertDateTimeStringToDate(passageDate,passageTime);
		
		//reserved space
		if(Integer.parseInt(adaptedPlaces) == 1) 
			adapted=true; 
		if(Integer.parseInt(wheelchairPlaces) == 1) 
			wheelchair=true;
	}
	
	/**
	 * Only valid for timetable passages, because only the first constructor sets passageDate.
	 */
	private boolean isFriday()
	{		
   		//On va comparer le jour de la semaine de la date de passage
   		Calendar c = Calendar.getInstance();
   		c.setTime(this.passageDate);			   		
   		if(c.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)
   		{return true;}
    		
    	return false;
	}
	
	public String getBusId(){
		return this.busId;
	}
	
	public String getBusDirection(){
		return this.directionId;
	}
	
	public String getStopId(){
		return this.stopId;
	}	
	
	/**
	 * Joins the ids with ";", e.g. busId "51", direction "N" and stop "123" give "51;N;123".
	 */
	public String getTransitTag(){
		StringBuilder sb = new StringBuilder();
		sb.append(this.busId).append(";");
		sb.append(this.directionId).append(";");
		sb.append(this.stopId);
		return sb.toString();
	}
	
	/**
	 * Gives "" when passageDateTime is null, because the formatting exception is swallowed.
	 */
	public String formattedTime(){
		String formattedDate="";
		try {			
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		    formattedDate=sdf.format(passageDateTime);
		}
		catch(Exception e) {} 
				
		return formattedDate;
	}
		
	/**
	 * Strips quotes and spaces, then reads a one-character prefix flag. For example "\"*12:30\""
	 * gives "12:30" with wheelchair and adapted set. replace removes every copy of the flag, not
	 * only the leading one.
	 */
	private String decodeTimeValues(String timeValue)
	{	
		//On s'assure que la string passe en parametre est nickel
		timeValue = timeValue.replaceAll("\"", "");
		timeValue = timeValue.replaceAll(" ", "");
		
		if(timeValue.startsWith("*"))
		{
			wheelchair = true;
			adapted = true;
			timeValue =timeValue.replace("*", "");					
		}
		
		else if(timeValue.startsWith("+")) //Bus adapte + message (fauteuil roulant)
		{
			hasMessage = true;
			wheelchair = true;			
			adapted = true;
			timeValue =timeValue.replace("+", "");	
		}
		
		//condition encore plus restrictive qu'un prefixe
		else if(timeValue.startsWith(">") && !timeValue.contains(">v")) 
		{
			hasMessage = true;			
			timeValue =timeValue.replace(">", "");
		}
		
		else if(timeValue.startsWith("v"))
		{
			timeValue =timeValue.replace("v", "");
		}
		
		else if(timeValue.startsWith(">v"))
		{
			if(isFriday()){
				timeValue =timeValue.replace(">v", "");
				hasMessage = true;
			}
			else{ //ne pas prendre en compte les heures associees a du >v de semaine
				return null;
			}				
		}		
		
		if(hasMessage){
			//On cherche la clé de paquet correspondante pour le message d'info		
			DbMessageExtractor dbm = new DbMessageExtractor(ctx);
			message = dbm.getMessage(busId, directionId, stopId, dayId, CfgManager.LOCALE);
			dbm.close();
		}
		return timeValue;
	}
}
