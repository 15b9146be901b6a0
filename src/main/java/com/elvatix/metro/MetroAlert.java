/*
 * Holds the French and English status texts for one metro line and whether either one counts as a
 * service disruption. Only the message setters touch the flag, and they can only set it, so once
 * either text raises it, a later normal-service text on the same object leaves it true. Comparison
 * is on the exact text apart from case.
 */
package com.elvatix.metro;

public class MetroAlert {
	
	private final String defaultFr = "Aucune interruption importante du service de métro.";
	
	private final String defaultEn = "No significant métro service disruptions.";
	
	private final String alternateDefaultFr = "Service normal du métro.";
	
	private final String alternateDefaultEn = "Normal métro service.";
	
	public String lineId = "";
	
	public String msgFr = "";
	
	public String msgEn = "";
	
	private boolean alert = false;
	
	public boolean hasAlert(){
		return alert;
	}
	
	public void setMetroLineId(String line) {
		lineId = line;
	 }

	/**
	 * Any French text other than the two normal-service wordings counts as an alert; case is
	 * ignored.
	 */
	public void setMessageFr(String message) {
		if (!message.equalsIgnoreCase(alternateDefaultFr) && !message.equalsIgnoreCase(defaultFr)) {
			alert = true;
		}
		msgFr = message;
	 }
	
	public void setMessageEn(String message) {
		if (!message.equalsIgnoreCase(alternateDefaultEn) && !message.equalsIgnoreCase(defaultEn)) {
			alert = true;
		}
		msgEn = message;
	 }
	
	/**
	 * Only "fr", in any case, picks the French text; every other locale, including an empty one,
	 * gets English.
	 */
	public String getMessageForLocale(String locale){
		if (locale.equalsIgnoreCase("fr")) {
			return msgFr;
		} else {
			return msgEn;
		}
	}
	
	public String getMetroLineId() {
        return lineId;
     }
	
}
