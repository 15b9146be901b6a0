/*
 * Lists the fares under a bold title, in French for the fr locale and in English otherwise.
 * onCreate sets the layout and keeps the ListView. Each onResume then sets the title, puts a new
 * FaresAdapter over the current language's table and reports the view through Analytics.
 */
package com.elvatix.stm;

import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

public class TarifsActivity extends Activity {

	private String titleFr = "Tarifs";
	private String titleEn = "Fares";

	/**
	 * Each inner array must hold exactly two strings, name first, since getView reads indexes 0
	 * and 1; the French and English tables list the same fares in the same order.
	 */
	private String[][] faresFr = { { "1 passage", "3,25 $" }, { "2 passages", "6,00 $" }, { "10 passages", "26,50 $" },
			{ "Soirée illimitée (18 h à 5 h)", "5,00 $" }, { "Carte 1 jour", "10,00 $" }, { "Carte 3 jours", "18,00 $" },
			{ "Hebdo", "25,75 $" }, { "Mensuel", "83,00 $" }, { "Mensuel tarif réduit (6-17 ans, 65 ans et plus)", "49,75 $" },
			{ "Navette Aéroport (747)", "10,00 $" } };

	private String[][] faresEn = { { "1 trip", "$3.25" }, { "2 trips", "$6.00" }, { "10 trips", "$26.50" },
			{ "Unlimited evening (6 p.m. to 5 a.m.)", "$5.00" }, { "1-day pass", "$10.00" }, { "3-day pass", "$18.00" },
			{ "Weekly", "$25.75" }, { "Monthly", "$83.00" }, { "Monthly reduced fare (ages 6-17, 65 and over)", "$49.75" },
			{ "Airport shuttle (747)", "$10.00" } };

	private ListView faresListView;

	@Override
	public void onResume(){
		TextView title = (TextView) findViewById(R.id.listText);
		title.setTypeface(FontsManager.getBoldFont());
		if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
			title.setText(titleFr);
			// Arrays.asList gives a fixed-size list backed by the array, so calling add or remove
			// on this adapter would throw UnsupportedOperationException.
			faresListView.setAdapter(new FaresAdapter(this, Arrays.asList(faresFr)));
		}else{
			title.setText(titleEn);
			faresListView.setAdapter(new FaresAdapter(this, Arrays.asList(faresEn)));
		}
		Analytics.TriggerAction(Analytics.AnalyticsAction.FARES_VIEW,"");
		super.onResume();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.simplelist);
		faresListView = (ListView) findViewById(R.id.listTest);
		faresListView.setCacheColorHint(Color.TRANSPARENT);
	}

	/** One item_fares row a fare: its name, then its price. */
	private class FaresAdapter extends ArrayAdapter<String[]> {

		public FaresAdapter(Context context, List<String[]> fares) {
			// Resource id 0 is never inflated, because getView below builds each row itself.
			super(context, 0, fares);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused as it is; both texts and both fonts are set again below, so
			// nothing from its previous fare is left.
			if (view == null)
				view = LayoutInflater.from(getContext()).inflate(R.layout.item_fares, parent, false);
			TextView fareName = (TextView) view.findViewById(R.id.lFareName);
			fareName.setTypeface(FontsManager.getRegularFont());
			fareName.setText(getItem(position)[0]);
			TextView price = (TextView) view.findViewById(R.id.lPrice);
			price.setTypeface(FontsManager.getBoldFont());
			price.setText(getItem(position)[1]);
			return view;
		}
	}
}
