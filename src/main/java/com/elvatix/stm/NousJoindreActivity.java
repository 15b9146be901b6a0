package com.elvatix.stm;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.elvatix.analytics.Analytics;
import com.elvatix.config.CfgManager;

/**
 * Nous joindre: telephones, site Web et adresse. Le texte vient des rangees "contact" de
 * assets/informations.txt (voir InformationsFile) et est montre dans le layout webview.
 */
public class NousJoindreActivity extends Activity {

	private String titleFr = "Nous joindre";
	private String titleEn = "Contact us";

	@Override
	public void onResume(){
		// La page est reconstruite a chaque retour, donc un changement de langue y est pris en compte.
		String title = CfgManager.LOCALE.equalsIgnoreCase("fr") ? titleFr : titleEn;
		String html = InformationsFile.toHtml(title, InformationsFile.getRows(this, InformationsFile.SCREEN_CONTACT));
		InformationsFile.showHtml((WebView) findViewById(R.id.webview), html);
		Analytics.TriggerAction(Analytics.AnalyticsAction.CONTACT_VIEW,"");
		super.onResume();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.webview);
	}

}
