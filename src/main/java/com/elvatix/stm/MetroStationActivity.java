/*
 * Shows one metro station's details: schedules for each direction and the bus transfers, in a list
 * split into sections with a pinned header. onCreate reads the line id, station key and station id
 * from the intent extras and wires the favorite and map buttons. onResume then looks up the
 * station, builds the MetroStationInfoItems data and attaches a new StationInfoAdapter to the
 * list. The favorite flow is a loop of dialogs: folder chooser, then new-folder prompt, then
 * FavoritesManager.addFolder. Its callbacks either reopen the chooser or ask for a different name.
 * Every dialog is built on getParent(), so the activity is expected to run inside a parent
 * activity.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.analytics.Analytics;
import com.elvatix.config.CfgManager;
import com.elvatix.favorites.FavFolder;
import com.elvatix.favorites.FavoriteObject;
import com.elvatix.favorites.FavoritesManager;
import com.elvatix.favorites.FavoritesManagerInterface;
import com.elvatix.favorites.FolderListAdapter;
import com.elvatix.favorites.MetroStationFav;
import com.elvatix.listadapters.DirectionListAdapter;
import com.elvatix.listadapters.SectionAdapter;
import com.elvatix.listadapters.SectionListView;
import com.elvatix.metro.BusTransfert;
import com.elvatix.metro.MetroAlertManager;
import com.elvatix.metro.MetroDataReader;
import com.elvatix.metro.MetroLinesList;
import com.elvatix.metro.MetroStationInfoItems;
import com.elvatix.metro.MetroStationInfoItems.MetroStationObject;
import com.elvatix.metro.Station;
import com.elvatix.metro.StationSchedules;
import com.elvatix.metro.Toward;
import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.MetroLine;
import com.elvatix.utils.FontsManager;

import java.util.ArrayList;
import java.util.List;

public class MetroStationActivity extends Activity{
	
		/**
		 * Opens the folder chooser that saves this station as a favorite.
		 */
		private ImageView favoriteButton;   
		/**
		 * Created once in onCreate and shared by the favorite dialogs and by the
		 * FavoritesManagerInterface callbacks, which report the result of addFolder.
		 */
		private FavoritesManager fm;
		
		/**
		 * Looked up again on every onResume from metroLineId and stationKey.
		 */
		private Station 			station;
		/**
		 * All three come from the intent extras in onCreate and are stored unchanged in each
		 * MetroStationFav this screen creates.
		 */
		private String				stationKey, 
									stationId,
									metroLineId;
	
		/**
		 * Must be assigned before a StationInfoAdapter is constructed, because the adapter reads
		 * its data in a field initializer.
		 */
		private MetroStationInfoItems itemsSet;

		private SectionListView 	stationListView;

		private TextView 			stationTextView, 
									alertMarquee;

		private ImageView 			metroStationMapButton;
		
		/**
		 * Copy of CfgManager.LOCALE taken in onResume. The adapter uses it to choose the French or
		 * English layouts and header prefixes.
		 */
		private String 				locale;
		
		StationInfoAdapter adapter;
		
	/**
	 * Flattens the sectioned data into one run of positions. Each section is a Pair of a section
	 * name and its items, and position p belongs to the first section whose cumulative range
	 * contains p.
	 */
	class StationInfoAdapter extends SectionAdapter{

		public StationInfoAdapter(){}
		
		/**
		 * Evaluated once at construction, so the adapter keeps the sections that existed at that
		 * moment. onResume builds a new adapter after it replaces itemsSet.
		 */
		List<Pair<String, List<MetroStationInfoItems.MetroStationObject>>> all = itemsSet.getAllData();

		public void setDataSet(){}

		@Override
		protected void onNextPageRequested(int page) {}

		@Override
		public int getCount() {
			// Total rows across all sections, for example sizes [3, 2, 4] give 9. An empty data
			// set gives 0.
			int res = 0;
			for(int i =0;i<all.size();i++){
				res += all.get(i).second.size();
			}
			return res;
		}

		@Override
		public MetroStationObject getItem(int position) {
			// c is the first position of section i. With sizes [3, 2, 4], position 4 fails [0,3),
			// matches [3,5) and returns item 1 of the second section. A position past the end
			// returns null.
			int c = 0;
			MetroStationObject object = null;
			for(int i =0;i<all.size();i++){
				if(position>=c && position<(c+all.get(i).second.size())){
					object = all.get(i).second.get(position-c);
					break;
				}
				c += all.get(i).second.size();
			}
			return object;
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			// Each recognised type inflates a fresh layout. Any other type, including
			// TYPE_SCHEDULE_DIRECTION_2, returns convertView as given.
			View res = convertView;
			MetroStationObject mo = this.getItem(position);

			switch (mo.getType()) {

				case MetroStationInfoItems.TYPE_SCHEDULE_DIRECTION_1:
					Toward toward = (Toward)mo.getItem();
					// The Toward's schedule map is read with the keys "weekdays", "saturday" and
					// "sunday". The rows below call getFormattedString on each result.
					StationSchedules sWeek 		= toward.stationSchedules.get("weekdays");
					StationSchedules sSaturday 	= toward.stationSchedules.get("saturday");
					StationSchedules sSunday 	= toward.stationSchedules.get("sunday");
				
					// The field locale only chooses the layout. The schedule text below is
					// formatted with CfgManager.LOCALE read at bind time.
					if(locale.equalsIgnoreCase("fr")){
						res = getLayoutInflater().
								inflate(R.layout.station_schedule_fr, null);
					}else{
						res = getLayoutInflater().
								inflate(R.layout.station_schedule_en, null);
					}
			
					// The Integer tag does not contain "BusTransfert" in its class name, so the
					// click handler in bindSectionHeader ignores schedule rows.
					res.setTag(Integer.valueOf(0));
				
					TextView weekIdentifier = (TextView)res.findViewById(R.id.weekIdentifier);
					weekIdentifier.setTypeface(FontsManager.getBoldFont());
					TextView saturdayIdentifier = (TextView)res.findViewById(R.id.saturdayIdentifier);
					saturdayIdentifier.setTypeface(FontsManager.getBoldFont());
					TextView sundayIdentifier = (TextView)res.findViewById(R.id.sundayIdentifier);
					sundayIdentifier.setTypeface(FontsManager.getBoldFont());
				
					TextView weekTextView = (TextView)res.findViewById(R.id.week);
					TextView saturdayTextView = (TextView)res.findViewById(R.id.saturday);
					TextView sundayTextView = (TextView)res.findViewById(R.id.sunday);

					// Display for week
					weekTextView.setTextColor(Color.rgb(100, 101, 103));

					weekTextView.setText(sWeek.getFormattedString(CfgManager.LOCALE));
				
					// Single line, marquee ellipsis, unlimited repeat and setSelected(true)
					// together make a long schedule scroll. The marquee does not start while the
					// view is unselected.
					weekTextView.setSingleLine(true);
					weekTextView.setEllipsize(TruncateAt.MARQUEE);
					weekTextView.setMarqueeRepeatLimit(-1);
					weekTextView.setSelected(true);

					// Display for Saturday
					saturdayTextView.setTextColor(Color.rgb(100, 101, 103));

					saturdayTextView.setText(sSaturday.getFormattedString(CfgManager.LOCALE));
				
					saturdayTextView.setSingleLine(true);
					saturdayTextView.setEllipsize(TruncateAt.MARQUEE);
					saturdayTextView.setMarqueeRepeatLimit(-1);
					saturdayTextView.setSelected(true);

					// Display for Sunday
				
					sundayTextView.setTextColor(Color.rgb(100, 101, 103));

					sundayTextView.setText(sSunday.getFormattedString(CfgManager.LOCALE));
				
					sundayTextView.setSingleLine(true);
					sundayTextView.setEllipsize(TruncateAt.MARQUEE);
					sundayTextView.setMarqueeRepeatLimit(-1);
					sundayTextView.setSelected(true);
				
					break;
				
				case MetroStationInfoItems.TYPE_BUS_TRANSFERT:
					BusTransfert bt = (BusTransfert)mo.getItem();
					res = getLayoutInflater().
							inflate(R.layout.station_bus_transfert, null);
					// The BusTransfert is stored as the tag so the row click handler can recover
					// it and open the direction dialog.
					res.setTag(bt);

					ImageView busImage = (ImageView)res.findViewById(R.id.image);
					// busNumber must parse as an integer or parseInt throws. Numbers strictly
					// between 300 and 399 get the night icon, for example 355 does, while 300 and
					// 399 do not.
					if(Integer.parseInt(bt.busNumber )>300 && Integer.parseInt(bt.busNumber )<399){ //$NON-NLS-1$
						busImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_bus_nuit));
					}else{
						busImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_bus));
					}
				
					TextView busIdentifier = (TextView)res.findViewById(R.id.busNumber);
					busIdentifier.setTypeface(FontsManager.getBoldFont());				
					busIdentifier.setSingleLine(true);
					busIdentifier.setTextSize(15);
				
					busIdentifier.setEllipsize(TruncateAt.END);
					busIdentifier.setText(bt.busNumber);
				
					TextView busNameTextView = (TextView)res.findViewById(R.id.busName);
					busNameTextView.setTypeface(FontsManager.getRegularFont());
					busNameTextView.setSingleLine(true);				
					busNameTextView.setEllipsize(TruncateAt.END);
					busNameTextView.setText(bt.busName);
				// The bus case has no break and falls into this label, which only breaks, so bus
				// rows also return the inflated view.
				case MetroStationInfoItems.TYPE_SCHEDULE_DIRECTION_2:
					
					break;
				}

				return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			// Stays empty when the section name contains none of "1", "2" or "3".
			String lSectionTitle = ""; //$NON-NLS-1$
			TextView lSectionHeader = (TextView)header;
		
			if(locale.equalsIgnoreCase("fr")){ //$NON-NLS-1$
				// The name is tested for "1", then "2", then "3". For "1" and "2", every
				// occurrence of that digit is removed, the rest is upper-cased and a prefix is
				// added, so a section "Foo1" shows "TO FOO" in English or "VERS FOO" in French.
				if(getSections()[getSectionForPosition(position)].contains("1")){ //$NON-NLS-1$
					lSectionTitle = "VERS "+getSections()[getSectionForPosition(position)].replace("1", "").toUpperCase(); //$NON-NLS-1$
				}else if(getSections()[getSectionForPosition(position)].contains("2")){ //$NON-NLS-1$
					lSectionTitle = "VERS "+getSections()[getSectionForPosition(position)].replace("2", "").toUpperCase(); //$NON-NLS-1$
				}else if(getSections()[getSectionForPosition(position)].contains("3")){ //$NON-NLS-1$
					lSectionTitle = "BUS";
				}
			}else{
				if(getSections()[getSectionForPosition(position)].contains("1")){ //$NON-NLS-1$
					lSectionTitle = "TO "+getSections()[getSectionForPosition(position)].replace("1", "").toUpperCase(); //$NON-NLS-1$
				}else if(getSections()[getSectionForPosition(position)].contains("2")){ //$NON-NLS-1$
					lSectionTitle = "TO "+getSections()[getSectionForPosition(position)].replace("2", "").toUpperCase(); //$NON-NLS-1$
				}else if(getSections()[getSectionForPosition(position)].contains("3")){ //$NON-NLS-1$
					lSectionTitle = "BUS";
				}
			}
		
			lSectionHeader.setText(lSectionTitle);
			lSectionHeader.setTypeface(FontsManager.getBoldFont());
			lSectionHeader.setBackgroundColor(Color.rgb(100, 101, 103));
			lSectionHeader.setTextColor(Color.WHITE);
		}

		@Override
		protected void bindSectionHeader(View view, final int position, boolean displaySectionHeader) {
			if (displaySectionHeader) {
				view.findViewById(R.id.header).setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView)view.findViewById(R.id.header);
				String sectionTitle = ""; //$NON-NLS-1$
			
				if(locale.equalsIgnoreCase("fr")){ //$NON-NLS-1$
					if(getSections()[getSectionForPosition(position)].contains("1")){ //$NON-NLS-1$
						sectionTitle = "VERS "+getSections()[getSectionForPosition(position)].replace("1", "").toUpperCase(); //$NON-NLS-1$
					}else if(getSections()[getSectionForPosition(position)].contains("2")){ //$NON-NLS-1$
						sectionTitle = "VERS "+getSections()[getSectionForPosition(position)].replace("2", "").toUpperCase(); //$NON-NLS-1$
					}else if(getSections()[getSectionForPosition(position)].contains("3")){ //$NON-NLS-1$
						sectionTitle = "BUS";
					}
				}else{
					if(getSections()[getSectionForPosition(position)].contains("1")){ //$NON-NLS-1$
						sectionTitle = "TO "+getSections()[getSectionForPosition(position)].replace("1", "").toUpperCase(); //$NON-NLS-1$
					}else if(getSections()[getSectionForPosition(position)].contains("2")){ //$NON-NLS-1$
						sectionTitle = "TO "+getSections()[getSectionForPosition(position)].replace("2", "").toUpperCase(); //$NON-NLS-1$
					}else if(getSections()[getSectionForPosition(position)].contains("3")){ //$NON-NLS-1$
						sectionTitle = "BUS";
					}
				}
			
				lSectionTitle.setText(sectionTitle);
				lSectionTitle.setTypeface(FontsManager.getBoldFont());
				lSectionTitle.setBackgroundColor(Color.rgb(100, 101, 103));
				lSectionTitle.setTextColor(Color.WHITE);
			} else {
				view.findViewById(R.id.header).setVisibility(View.GONE);			
			}

			view.setDrawingCacheEnabled(false);		
			view.setBackgroundColor(Color.WHITE);
			view.setClickable(true);
			// Resources come from the parent activity, as with the dialogs, so this relies on
			// getParent() being non-null.
			view.setBackgroundDrawable(getParent().getResources().getDrawable(R.drawable.regular_selector));
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					if(view.getTag()!=null){
						// Identifies bus-transfer rows by the tag's class name, since schedule
						// rows carry an Integer tag.
						if(view.getTag().getClass().getName().contains("BusTransfert")){
							final BusTransfert bt = (BusTransfert)view.getTag();
							// Every direction of this bus number, in an order that
							// dialogInterfaceListBuilder keeps for the list labels.
							final Bus[] busSet = BusListReader.getBusForNumber(bt.busNumber);
						
							final Dialog dialog = new Dialog(getParent());
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setCancelable(true);
							dialog.setContentView(R.layout.busdirection);
						
							// The dialog uses a different test from the list row: 300 through 399
							// inclusive gets the night image. Otherwise the layout's own image is
							// left in place.
							if(Integer.valueOf(bt.busNumber).intValue()>299 && Integer.valueOf(bt.busNumber).intValue()<400){
								ImageView image = (ImageView)dialog.findViewById(R.id.imageBus);
								image.setImageDrawable(getParent().getResources().getDrawable(R.drawable.icon_bus_nuit));
							}
						
							ListView directionListView = (ListView)dialog.findViewById(R.id.DialogListView);
							directionListView.setAdapter(new DirectionListAdapter(dialogInterfaceListBuilder(busSet), MetroStationActivity.this));
						
							directionListView.setOnItemClickListener(new OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> av, View v, int pos,
										long indexInAdapter) {
									// pos indexes busSet directly, which works because the adapter
									// labels were built one per Bus in the same order.
									MainView.viewForBusTransfert(busSet[pos].getNumber(), bt.busName ,busSet[pos].getDirectionIdentifier());
									dialog.dismiss();
								}
							
							});
						
							TextView titleTextView = (TextView)dialog.findViewById(R.id.title);
							titleTextView.setTextSize(17);
							titleTextView.setTypeface(FontsManager.getBoldFont());
							titleTextView.setPadding(4, 5, 4, 5);
							titleTextView.setText(bt.busNumber+" - "+bt.busName);
						
							Button cancel = (Button)dialog.findViewById(R.id.ButtonCancel);
							cancel.setTypeface(FontsManager.getBoldFont());
							cancel.setTextSize(15);
							if(CfgManager.LOCALE.equalsIgnoreCase("fr")){ //$NON-NLS-1$
								cancel.setText("Annuler");
							}else{
								cancel.setText("Cancel");
							}
						
							cancel.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						
							dialog.show();
						}
					}
				}
			});
		}


		/**
		 * Builds one direction label per Bus, in array order, so list position i always describes
		 * busSet[i]. An empty array gives an empty list.
		 */
		public String[] dialogInterfaceListBuilder(Bus[] busSet){
				ArrayList<String> results = new ArrayList<String>();
			
				for(Bus b : busSet){
					results.add(b.getDirectionText(locale));
				}
			
				return results.toArray(new String[results.size()]);
		}

		@Override
		public int getPositionForSection(int section) {
			// The section is clamped into range before the walk. With sizes [3, 2, 4], section 2
			// returns 5 and section 7 is treated as 2. If there are no sections, the clamp yields
			// -1, the loop does not run and the result is 0.
			if(section < 0) section = 0;
			if(section >= all.size()) section = all.size() - 1;

			int c = 0;
			for(int i = 0; i < all.size(); i++) {
				if(section == i){ 
					return c;
				}
				c += all.get(i).second.size();
			}
			return 0;
		}
		
		@Override
		public int getSectionForPosition(int position) {
			// Same cumulative walk as getItem, returning the section index. A position outside
			// every section returns -1.
			int c = 0;
			for(int i = 0; i < all.size(); i++) {
				if(position >= c && position < (c + all.get(i).second.size())){
					return i;
				}
				c += all.get(i).second.size();
			}
			return -1;
		}
		
		@Override
		public String[] getSections() {
			// Section names in data order, so index i here matches section i in
			// getPositionForSection and getSectionForPosition.
			String[] res = new String[all.size()];
			for(int i = 0; i < all.size(); i++) {
				res[i] = all.get(i).first;
			}
			return res;
		}		
	}

	
/**************************************************************************************************************/
/********                                      O V E R R I D E                                          *******/
/**************************************************************************************************************/	

	@Override
	public void onResume(){
		// The reader instance is not kept, and only its constructor runs before the station
		// lookup.
		new MetroDataReader();
		station = MetroLinesList.getMetroStation(metroLineId, stationKey);
		
		// Some station keys say "Champ" where the line data says "Champs"
		if(station==null){
			station = MetroLinesList.getMetroStation(metroLineId, stationKey.replace("Champ","Champs"));
		}
		
		stationTextView = (TextView)findViewById(R.id.metroIdentifier);
		stationTextView.setTypeface(FontsManager.getBoldFont());
		// Line "4" gets grey title text and every other line white, drawn over the line-coloured
		// bar set in onCreate.
		if(metroLineId.equalsIgnoreCase("4")){ //$NON-NLS-1$
			stationTextView.setTextColor(Color.rgb(100, 101, 103));
		}else{
			stationTextView.setTextColor(Color.WHITE);
		}
		stationTextView.setSingleLine(true);
		stationTextView.setEllipsize(TruncateAt.MARQUEE);
		stationTextView.setMarqueeRepeatLimit(-1);
		stationTextView.setSelected(true);
		// The title is upper-cased and run as an endless marquee. It needs a station from one of
		// the two lookups above.
		stationTextView.setText(station.name.toUpperCase());
		
		Analytics.TriggerAction(Analytics.AnalyticsAction.METRO_INFORMATION_REQUEST, station.name.toUpperCase());

		// The order here matters: itemsSet and locale must both be set before the adapter is
		// constructed, because its initializer and getView read them.
		itemsSet = new MetroStationInfoItems(station, metroLineId);

		// The pinned header is inflated with the list as parent but not attached, and
		// configurePinnedHeader fills it in.
		stationListView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.search_result_section_header, stationListView, false));
		stationListView.setFocusable(true);
		stationListView.setFocusableInTouchMode(true);
		
		// Runs on every resume, before the user can open the favorite dialogs that use fm.
		fm.initInventory();
		
		locale = CfgManager.LOCALE;
		adapter = new StationInfoAdapter();
		
		stationListView.setAdapter(adapter);
		
		// The red alert banner is shown only when MetroAlertManager reports an alert for this
		// line, and its message is in the current locale. Otherwise the banner is hidden so it
		// takes no space.
		if(MetroAlertManager.getAlertStateForLineId(metroLineId)){
			alertMarquee.setSingleLine(true);
			alertMarquee.setBackgroundColor(Color.RED);
			alertMarquee.setTextSize(16);
			alertMarquee.setEllipsize(TruncateAt.MARQUEE);
			alertMarquee.setMarqueeRepeatLimit(-1);
			alertMarquee.setTextColor(Color.WHITE);
			alertMarquee.setTypeface(FontsManager.getBoldFont());
			alertMarquee.setText(MetroAlertManager.getAlertMessageForLocale(metroLineId, CfgManager.LOCALE));
			alertMarquee.setSelected(true);
			alertMarquee.setVisibility(View.VISIBLE);
		}else{
			alertMarquee.setVisibility(View.GONE);
		}

		super.onResume();
	}
	
/**************************************************************************************************************/
/********                                      O V E R R I D E                                          *******/
/**************************************************************************************************************/
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.metrostation);
		
		alertMarquee = (TextView)findViewById(R.id.alertMarquee);
		
		// The three extras are read without checks, so the starting intent must carry them.
		Bundle passedIntentExtras = getIntent().getExtras();
		stationKey = passedIntentExtras.getString("METRO_STATION_NAME"); //$NON-NLS-1$
		metroLineId = passedIntentExtras.getString("METRO_LINE_ID"); //$NON-NLS-1$
		stationId = passedIntentExtras.getString("METRO_STATION_ID");
		
		RelativeLayout lineIdentifierTitleBar = (RelativeLayout)findViewById(R.id.top_control_bar);	
		// The title bar takes the line's colour once here. onResume only changes the text colour
		// to suit it.
		lineIdentifierTitleBar.setBackgroundColor(MetroLine.getColorForLineId(metroLineId));

		// Created before any listener that uses it, and before onResume calls initInventory.
		this.fm = new FavoritesManager();
		
		favoriteButton = (ImageView)findViewById(R.id.favMetroStationButton);		
		favoriteButton.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				String nFolder;
				String sTitle;
				final String[] folders;
				
				if(CfgManager.LOCALE.equalsIgnoreCase("fr")){ //$NON-NLS-1$
					nFolder="Nouveau dossier";
					sTitle="O\u00f9 voulez-vous ajouter ce favoris?";
				}else{
					nFolder="New folder";
					sTitle="Where do you want to add this favorite?";
				}
				// The list position indexes this array directly in the click handler below.
				folders = fm.getFoldersNames(CfgManager.LOCALE);

				final Dialog dialog = new Dialog(MetroStationActivity.this.getParent());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.favorites_dialog);
				
				ListView folderList = (ListView)dialog.findViewById(R.id.DialogListView);
				TextView titleTextView = (TextView)dialog.findViewById(R.id.title);
				titleTextView.setTextSize(17);
				titleTextView.setTypeface(FontsManager.getBoldFont());
				titleTextView.setPadding(4, 5, 4, 5);
				titleTextView.setText(sTitle);
				
				folderList.setAdapter(new FolderListAdapter(folders, MetroStationActivity.this));
				folderList.setOnItemClickListener(new OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 adds the favorite through addItem without a folder. Any other
						// position adds it to the folder named at that index, so getFoldersNames
						// is expected to put that non-folder entry first.
						if(position==0){
							fm.addItem(new FavoriteObject(FavoriteObject.TYPE_METRO_STATION, 
									new MetroStationFav(metroLineId, stationId, stationKey)));
						}else{
							fm.addItemToFolder(folders[position], new FavoriteObject(FavoriteObject.TYPE_METRO_STATION, 
									new MetroStationFav(metroLineId, stationId, stationKey)));
						}
						dialog.dismiss();
					}
					
				});

				Button newFolder = (Button)dialog.findViewById(R.id.ButtonNewFolder);
				newFolder.setTypeface(FontsManager.getBoldFont());
				newFolder.setTextSize(15);
				newFolder.setText(nFolder);
				newFolder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chooser is dismissed after the name prompt opens. The outcome of the
						// new folder comes back through the FavoritesManagerInterface callbacks
						// set below.
						addFolder();
						dialog.dismiss();
					}
				});

				Button cancel = (Button)dialog.findViewById(R.id.ButtonCancel);
				cancel.setTypeface(FontsManager.getBoldFont());
				cancel.setTextSize(15);
				if(CfgManager.LOCALE.equalsIgnoreCase("fr")){ //$NON-NLS-1$
					cancel.setText("Annuler");
				}else{
					cancel.setText("Cancel");
				}

				cancel.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}		
		});
		
		// Only the two folder callbacks do anything: a duplicate name asks again and a success
		// reopens the chooser. The other three callbacks are empty.
		fm.setManagerInterface(new FavoritesManagerInterface(){

			@Override
			public void onCommitChange(FavoriteObject[] favs) {
			}

			@Override
			public void onCommitChangeReturnError(int err) {
			}

			@Override
			public void onReturnFavoritePos(int pos) {
			}

			@Override
			public void onNewFolderAlreadyExist(final String name) {
				
				String sTitle;
				
				if(CfgManager.LOCALE.equalsIgnoreCase("fr")){ //$NON-NLS-1$
					sTitle = "Un dossier nomm\u00e9 \""+name+"\" existe d\u00e9j\u00e0, veuillez inscrire un nouveau nom.";
				}else{
					sTitle = "The folder \""+name+"\" already exist, give another name.";
				}
				
				
				final Dialog dialog = new Dialog(MetroStationActivity.this.getParent());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.favorite_edition);
				
				final EditText folderEditText = (EditText)dialog.findViewById(R.id.folderName);
				TextView titleTextView = (TextView)dialog.findViewById(R.id.title);
				titleTextView.setTextSize(17);
				titleTextView.setTypeface(FontsManager.getBoldFont());
				titleTextView.setPadding(4, 5, 4, 5);
				titleTextView.setText(sTitle);
				
				Button newFolder = (Button)dialog.findViewById(R.id.ButtonConfirm);
				newFolder.setTypeface(FontsManager.getBoldFont());
				newFolder.setTextSize(15);
				newFolder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The keyboard is hidden while the EditText still has its window token,
						// which is before the dialog is dismissed.
						removeSoftKeyboard(folderEditText);
						// The typed text is passed as both FavFolder arguments. An empty entry is
						// passed on to fm.addFolder unchecked here.
						FavFolder ff = new FavFolder(folderEditText.getText().toString(), folderEditText.getText().toString());
						fm.addFolder(ff);
						dialog.dismiss();
					}
				});

				Button cancel = (Button)dialog.findViewById(R.id.ButtonCancel);
				cancel.setTypeface(FontsManager.getBoldFont());
				cancel.setTextSize(15);
				if(CfgManager.LOCALE.equalsIgnoreCase("fr")){ //$NON-NLS-1$
					cancel.setText("Annuler");
				}else{
					cancel.setText("Cancel");
				}

				cancel.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}

			@Override
			public void onNewFolderReturnSuccess() {
				
				String nFolder;
				String sTitle;
				final String[] folders;
			
				
				if(CfgManager.LOCALE.equalsIgnoreCase("fr")){ //$NON-NLS-1$
					nFolder="Nouveau dossier";
					sTitle="O\u00f9 voulez-vous ajouter ce favoris?";
				}else{
					nFolder="New folder";
					sTitle="Where do you want to add this favorite?";
				}
				folders = fm.getFoldersNames(CfgManager.LOCALE);

				final Dialog dialog = new Dialog(MetroStationActivity.this.getParent());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.favorites_dialog);
				
				ListView folderList = (ListView)dialog.findViewById(R.id.DialogListView);
				TextView titleTextView = (TextView)dialog.findViewById(R.id.title);
				titleTextView.setTextSize(17);
				titleTextView.setTypeface(FontsManager.getBoldFont());
				titleTextView.setPadding(4, 5, 4, 5);
				titleTextView.setText(sTitle);
				
				folderList.setAdapter(new FolderListAdapter(folders, MetroStationActivity.this));
				folderList.setOnItemClickListener(new OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						if(position==0){
							fm.addItem(new FavoriteObject(FavoriteObject.TYPE_METRO_STATION, 
									new MetroStationFav(metroLineId, stationId, stationKey)));
						}else{
							fm.addItemToFolder(folders[position], new FavoriteObject(FavoriteObject.TYPE_METRO_STATION, 
									new MetroStationFav(metroLineId, stationId, stationKey)));
						}
						dialog.dismiss();
					}
					
				});

				Button newFolder = (Button)dialog.findViewById(R.id.ButtonNewFolder);
				newFolder.setTypeface(FontsManager.getBoldFont());
				newFolder.setTextSize(15);
				newFolder.setText(nFolder);
				newFolder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addFolder();
						dialog.dismiss();
					}
				});

				Button cancel = (Button)dialog.findViewById(R.id.ButtonCancel);
				cancel.setTypeface(FontsManager.getBoldFont());
				cancel.setTextSize(15);
				if(CfgManager.LOCALE.equalsIgnoreCase("fr")){ //$NON-NLS-1$
					cancel.setText("Annuler");
				}else{
					cancel.setText("Cancel");
				}

				cancel.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
			
		});		
		
		// Assigned here but configured and given its adapter only in onResume, which Android calls
		// after onCreate.
		stationListView = (SectionListView)findViewById(R.id.MetroStationDetailsListView);		
		
		metroStationMapButton = (ImageView)findViewById(R.id.metroStationMapButton); 
		metroStationMapButton.setOnClickListener(new OnClickListener(){			
			@Override
			public void onClick(View v) {
				// Opens the map for this station using the METRO_STATION_ID extra.
				MainView.viewMapForStop(stationId);
			}			
		});
	}
	
	/**
	 * Hides the soft keyboard using the window token of the given field. The flag value 0 means no
	 * special hide conditions.
	 */
	public void removeSoftKeyboard(EditText input){
		 InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}
	
	
	/**
	 * Asks for a name for a new folder and passes it to fm.addFolder. The result arrives through
	 * onNewFolderReturnSuccess or onNewFolderAlreadyExist.
	 */
	private void addFolder(){
		String sTitle;
		
		if(CfgManager.LOCALE.equalsIgnoreCase("fr")){ //$NON-NLS-1$
			sTitle = "Veuillez inscrire un nom pour le nouveau dossier";
		}else{
			sTitle = "Enter a name for the new folder";
		}
		
		
		final Dialog dialog = new Dialog(MetroStationActivity.this.getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.favorite_edition);
		
		final EditText folderEditText = (EditText)dialog.findViewById(R.id.folderName);
		TextView titleTextView = (TextView)dialog.findViewById(R.id.title);
		titleTextView.setTextSize(17);
		titleTextView.setTypeface(FontsManager.getBoldFont());
		titleTextView.setPadding(4, 5, 4, 5);
		titleTextView.setText(sTitle);
		
		Button newFolder = (Button)dialog.findViewById(R.id.ButtonConfirm);
		newFolder.setTypeface(FontsManager.getBoldFont());
		newFolder.setTextSize(15);
		newFolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before dismissal, while the field still has a window
				// token to pass to removeSoftKeyboard.
				removeSoftKeyboard(folderEditText);
				FavFolder ff = new FavFolder(folderEditText.getText().toString(), folderEditText.getText().toString());
				fm.addFolder(ff);
				dialog.dismiss();
			}
		});

		Button cancel = (Button)dialog.findViewById(R.id.ButtonCancel);
		cancel.setTypeface(FontsManager.getBoldFont());
		cancel.setTextSize(15);
		if(CfgManager.LOCALE.equalsIgnoreCase("fr")){ //$NON-NLS-1$
			cancel.setText("Annuler");
		}else{
			cancel.setText("Cancel");
		}

		cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
}
