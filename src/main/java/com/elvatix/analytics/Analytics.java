package com.elvatix.analytics;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.elvatix.config.CfgManager;
import com.elvatix.utils.DateTimeUtils;

/**
 * Analytics tracking service
 * 
 * Utilise le Google Analytics API Android.
 * 
 * Pour utiliser simplement l'API, on doit initialiser la classe puis
 * demander d'enregistrer les actions, et arrêter le service lorsque
 * le tracking est terminé.
 * 
 * Pour créer de nouvelle action voir Enum AnalyticsAction.
 * Pour ensuite ajouter le tracking, regarder la méthode TriggerAction
 * et ajouter selon les besoins.
 */
public class Analytics {
	
	/**
	 * Null until InitTrackingService runs and again after StopTrackingService, so every other
	 * method depends on that call order.
	 */
	private static GoogleAnalyticsTracker tracker;
	
	/**
	 * Initialise la classe analytics.
	 *  On doit donner le contexte pour faire le suivi de pages.
	 */
	public static void InitTrackingService(Context context){
		tracker = GoogleAnalyticsTracker.getInstance();
		
		// The session must be started before any trackPageView call; TriggerAction only works
		// after this.
		tracker.startNewSession("UA-XXXXXXXX-X", context);
	}
	
	/**
	 * Action qui trigger le tracking analytiques!
	 */
	public static void TriggerAction(AnalyticsAction action, String extra){
		// Any exception, including a null tracker, is printed and swallowed so tracking never
		// interrupts the caller.
		try{
			// Only METRO_INFORMATION_REQUEST uses extra. An action with no branch records no page
			// view, but dispatch still runs.
			if(action == AnalyticsAction.TRIPPLANNER_ISR)
				tracker.trackPageView("-Requête sur planificateur STM");
			else if(action == AnalyticsAction.GOOGLE_MAPS)
				tracker.trackPageView("-Lancement Google Maps");
			else if(action == AnalyticsAction.TIMESTABLE_OFFLINE_REQUEST)
				tracker.trackPageView("-Requête pour horaire de bus (hors ligne)");
			else if(action == AnalyticsAction.TIMETABLES_ONLINE_REQUEST)
				tracker.trackPageView("-Requête pour horaire de bus (en ligne)");
			else if(action == AnalyticsAction.METRO_INFORMATION_REQUEST)
				tracker.trackPageView("-Information sur la station de métro: " + extra);
			else if(action == AnalyticsAction.FARES_VIEW)
				tracker.trackPageView("-Visite de la page Tarif (" +  CfgManager.getLocaleName() +")");
			else if(action == AnalyticsAction.SERVICES_VIEW)
				tracker.trackPageView("-Visite de la page Centres de services (" +  CfgManager.getLocaleName() +")");
			else if(action == AnalyticsAction.CONTACT_VIEW)
				tracker.trackPageView("-Visite de la page Nous joindre (" +  CfgManager.getLocaleName() +")");
			else if(action == AnalyticsAction.ABOUT_VIEW)
				tracker.trackPageView("-Visite de la page À propos (" +  CfgManager.getLocaleName() +")");
			else if(action == AnalyticsAction.UTILISATION)
				tracker.trackPageView("-Utilisation sur android " + DateTimeUtils.currentDateToString());
			
			// Sends queued hits right away on every call rather than batching them.
			tracker.dispatch();
		}
		catch (Exception ex) {ex.printStackTrace();}
	}
	
	/**
	 * Must follow InitTrackingService; a second call throws on the null tracker.
	 */
	public static void StopTrackingService(){
		tracker.stopSession();
		tracker = null;
	}
	

	
	/**
	 * Each new value needs its own branch in TriggerAction to be recorded.
	 */
	public enum AnalyticsAction{
		TRIPPLANNER_ISR,
		GOOGLE_MAPS,
		TIMETABLES_ONLINE_REQUEST,
		TIMESTABLE_OFFLINE_REQUEST,
		METRO_INFORMATION_REQUEST,
		FARES_VIEW,
		SERVICES_VIEW,
		CONTACT_VIEW,
		ABOUT_VIEW,
		UTILISATION
	}
}
