/*
 * Shows the contact page as HTML in a WebView, in French for the fr locale and in English for any
 * other, and reports the view through Analytics on every resume.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.elvatix.analytics.Analytics;
import com.elvatix.config.CfgManager;

public class NousJoindreActivity extends Activity {

	private String contactFr = "<html><body><h2>Nous joindre</h2>"
			+ "<h3>Renseignements</h3><p>514-786-4636<br/>Tous les jours : 7 h à 21 h</p>"
			+ "<h3>Objets perdus</h3><p>514-786-4636<br/>Lundi au vendredi : 8 h à 18 h</p>"
			+ "<h3>Site Web</h3><p>www.stm.info</p>"
			+ "<h3>Adresse postale</h3><p>Société de transport de Montréal<br/>800, rue De La Gauchetière Ouest<br/>"
			+ "Montréal (Québec)  H5A 1J6</p></body></html>";

	private String contactEn = "<html><body><h2>Contact us</h2>"
			+ "<h3>Information</h3><p>514-786-4636<br/>Every day: 7 a.m. to 9 p.m.</p>"
			+ "<h3>Lost and found</h3><p>514-786-4636<br/>Monday to Friday: 8 a.m. to 6 p.m.</p>"
			+ "<h3>Website</h3><p>www.stm.info/en</p>"
			+ "<h3>Mailing address</h3><p>Société de transport de Montréal<br/>800 De La Gauchetière Street West<br/>"
			+ "Montréal, Quebec  H5A 1J6</p></body></html>";

	@Override
	public void onResume(){
		// Loading here rather than in onCreate picks up a locale changed while the screen was in
		// the background.
		if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
			((WebView) findViewById(R.id.webview)).loadData(contactFr, "text/html; charset=utf-8", null);
		else
			((WebView) findViewById(R.id.webview)).loadData(contactEn, "text/html; charset=utf-8", null);
		// This runs on every resume, so each return to the screen triggers the action again.
		Analytics.TriggerAction(Analytics.AnalyticsAction.CONTACT_VIEW,"");
		super.onResume();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The webview layout must be set here, because onResume, which always follows onCreate,
		// looks up R.id.webview in it.
		setContentView(R.layout.webview);
	}

}
