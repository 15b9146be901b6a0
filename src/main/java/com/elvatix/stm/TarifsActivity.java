package com.elvatix.stm;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.analytics.Analytics;
import com.elvatix.config.CfgManager;
import com.elvatix.utils.FontsManager;

/**
 * Liste des tarifs. Chaque rangee "tarifs" de assets/informations.txt (voir InformationsFile)
 * est montree dans une rangee item_fares: le titre dans lFareName et le prix dans lPrice.
 */
public class TarifsActivity extends Activity {

	private String titleFr = "Tarifs";
	private String titleEn = "Fares";

	//Liste
	private ListView faresListView;

	@Override
	public void onResume(){
		// Les rangees sont relues a chaque retour, donc un changement de langue y est pris en compte.
		TextView title = (TextView) findViewById(R.id.listText);
		title.setText(CfgManager.LOCALE.equalsIgnoreCase("fr") ? titleFr : titleEn);
		// Sans police chargee, le style du layout est garde.
		if (FontsManager.getBoldFont() != null)
			title.setTypeface(FontsManager.getBoldFont());
		faresListView.setAdapter(new FaresAdapter(this, InformationsFile.getRows(this, InformationsFile.SCREEN_FARES)));
		Analytics.TriggerAction(Analytics.AnalyticsAction.FARES_VIEW,"");
		super.onResume();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.simplelist);
		faresListView = (ListView) findViewById(R.id.listTest);
		// Meme reglage que la liste d'InfoMainActivity.
		faresListView.setCacheColorHint(0);
	}

	/**
	 * Adaptateur de la liste des tarifs: une rangee {nom, prix} par item.
	 */
	private class FaresAdapter extends ArrayAdapter<String[]> {

		private LayoutInflater mInflater;

		public FaresAdapter(Context context, List<String[]> rows) {
			super(context, 0, rows);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			if (view == null)
				view = mInflater.inflate(R.layout.item_fares, parent, false);

			String[] fare = getItem(position);

			TextView fareName = (TextView) view.findViewById(R.id.lFareName);
			fareName.setText(fare[0]);
			if (FontsManager.getRegularFont() != null)
				fareName.setTypeface(FontsManager.getRegularFont());

			TextView price = (TextView) view.findViewById(R.id.lPrice);
			price.setText(fare[1]);
			if (FontsManager.getBoldFont() != null)
				price.setTypeface(FontsManager.getBoldFont());

			return view;
		}
	}
}
