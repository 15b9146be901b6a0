/*
 * Shows the service centre page as HTML in a WebView, in French when the configured locale is fr
 * and in English otherwise, and reports the view through Analytics each time the screen comes to
 * the front.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.elvatix.analytics.Analytics;
import com.elvatix.config.CfgManager;

public class CentresDeServicesActivity extends Activity {

	/**
	 * Both pages are whole HTML documents built from string literals; change the two together so
	 * that the languages stay in step.
	 */
	private String servicesFr = "<html><body><h2>Centres de services</h2>"
			+ "<h3>Station Berri-UQAM</h3><p>Niveau mezzanine, sortie rue Berri<br/>Lundi au vendredi : 7 h 30 à 20 h<br/>"
			+ "Samedi et dimanche : 10 h à 18 h<br/>Vente de titres, cartes OPUS avec photo, objets perdus</p>"
			+ "<h3>Station Henri-Bourassa</h3><p>Édicule nord, boulevard Henri-Bourassa Est<br/>Lundi au vendredi : 7 h à 19 h<br/>"
			+ "Fermé la fin de semaine<br/>Vente de titres, cartes OPUS avec photo</p></body></html>";

	private String servicesEn = "<html><body><h2>Customer services centers</h2>"
			+ "<h3>Berri-UQAM station</h3><p>Mezzanine level, Berri Street exit<br/>Monday to Friday: 7:30 a.m. to 8 p.m.<br/>"
			+ "Saturday and Sunday: 10 a.m. to 6 p.m.<br/>Fare sales, OPUS cards with photo, lost and found</p>"
			+ "<h3>Henri-Bourassa station</h3><p>North entrance, Henri-Bourassa Boulevard East<br/>Monday to Friday: 7 a.m. to 7 p.m.<br/>"
			+ "Closed on weekends<br/>Fare sales, OPUS cards with photo</p></body></html>";

	@Override
	public void onResume(){
		// The page is loaded on each resume, not once in onCreate, so a locale changed elsewhere
		// shows on return; any locale other than fr, with case ignored, gets English.
		if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
			((WebView) findViewById(R.id.webview)).loadData(servicesFr, "text/html; charset=utf-8", null);
		else
			((WebView) findViewById(R.id.webview)).loadData(servicesEn, "text/html; charset=utf-8", null);
		Analytics.TriggerAction(Analytics.AnalyticsAction.SERVICES_VIEW,"");
		super.onResume();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.webview);
	}

}
