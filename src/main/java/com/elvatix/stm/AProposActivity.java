/*
 * Shows the about screen with legal text in French or English. onCreate sets the layout, and
 * onResume picks the text by CfgManager.LOCALE and records an analytics action.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elvatix.analytics.Analytics;
import com.elvatix.config.CfgManager;

public class AProposActivity extends Activity {

	private String copyrightFr = "Propriété intellectuelle:\n\nL'intégralité de l’application STM pour Android est protégée par les législations canadiennes et internationales relative à la propriété intellectuelle. Tous les droits de reproduction sont réservées, y compris pour les documents et données téléchargeables. Toutes reproductions des images, textes, plans, logos et autres éléments de l'application sont formellement interdite. Le non-respect de cette interdiction constitue un acte de contrefaçon pouvant engager la responsabilité pénale de son auteur.\n\nNorthwind Mobility n'est aucunement responsable des dommages pouvant être causés directement ou indirectement par l'utilisation ou par l'impossibilité d'utiliser l'application.\n\nCopyright 2016 Northwind Mobility inc.";

	private String copyrightEn = "Intellectual property:\n\nSTM for Android is protected by Canadian and international laws on intellectual property. All rights are reserved, including for downloadable documents and data. All reproductions of images, texts, maps, logos and other's application is strictly prohibited. Failure to comply with this prohibition constitutes an infringement may be liable to criminal.\n\nNorthwind Mobility is in no way liable for any damages resulting directly or indirectly from the use of the application or from the inability to use wireless service.\n\nCopyright 2016 Northwind Mobility inc.";

    @Override
	public void onResume(){
		// Checked on each resume rather than at creation, so a locale changed elsewhere shows up
		// when the screen comes back.
		if(CfgManager.LOCALE.equalsIgnoreCase("fr"))
			((TextView) findViewById(R.id.AboutTextView)).setText(copyrightFr);
		else 
			((TextView) findViewById(R.id.AboutTextView)).setText(copyrightEn);
		// Fires on every resume, so each return to the screen counts again.
		Analytics.TriggerAction(Analytics.AnalyticsAction.ABOUT_VIEW,"");
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle icicle) {		
		super.onCreate(icicle);
		// Must be set before onResume looks up AboutTextView; onCreate always runs first.
		setContentView(R.layout.about);
	}	
	
}
