/*
 * Runs the bus tab's home screen inside a BusTabGroupActivity parent: a two-entry menu for day and
 * night service, plus a search box whose text goes to TransitSearchEngine on every change. When
 * the engine reports results, a new SearchedResultWithSectionAdapter reads the engine's grouped
 * data and the sectioned result list replaces the menu; no result, or the cancel button, brings
 * the menu back. Focusing a result row stores it in focusedRow and, after a short delay,
 * adapterViewHandler opens the matching child screen through the parent's startChildActivity. The
 * screen is chosen from the row's tag: a Bus, or a Stop whose serving lines are looked up through
 * DbExtractor.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.db.DbExtractor;
import com.elvatix.listadapters.SectionAdapter;
import com.elvatix.listadapters.SectionListView;
import com.elvatix.proximity.BusStopDialogView;
import com.elvatix.proximity.ProximityObject;
import com.elvatix.searchengine.TransitSearchEngine;
import com.elvatix.searchengine.TransitSearchListener;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.SearchedObject;
import com.elvatix.transitobj.Stop;
import com.elvatix.utils.DateTimeUtils;
import com.elvatix.utils.FontsManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BusMainActivity extends Activity {

	// UI Members
	private EditText ed;
		
	/**
	 * Last result row that gained focus; written by the focus listener set in bindSectionHeader
	 * and read by adapterViewHandler, which routes on this row's tag.
	 */
	View focusedRow;
	private ListView menuListView;

	/**
	 * Menu labels by position, French here and English in the twin array; ListAdapter counts rows
	 * from this array's length, so both arrays must keep the same size and order.
	 */
	private String[] lv_arr = { "Service de jour", "Service de nuit" };
	private String[] lv_arr_en = { "Day service", "Night service" };
	
	private Button cancelButton;
	/**
	 * Static, so it is shared by every instance; ListAdapter reads stops and distances from it by
	 * row position.
	 */
	private static ArrayList<ProximityObject> proximityList = new ArrayList<ProximityObject>();
	
	/**
	 * Replaced rather than refilled whenever results change, because each adapter takes its data
	 * from TransitSearchEngine when it is constructed.
	 */
	SearchedResultWithSectionAdapter adapter;
	
	private TransitSearchEngine searchEngine;
	private SectionListView lvSearchResult;

	public static final int TYPE_SECTION_HEADER = 0;

	
	int textlength = 0;
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		// Hides the soft keyboard before leaving, so it does not stay up over the next screen in
		// the tab.
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Menu adapter and button text are set on every resume rather than only in onCreate, so
		// the current CfgManager.LOCALE is read each time the screen comes back.
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			menuListView.setAdapter(new ListAdapter());
			menuListView.setFastScrollEnabled(true);
			menuListView.setSoundEffectsEnabled(true);
			cancelButton.setText("  Annuler  ");
		} else {
			cancelButton.setText("  Cancel  ");
			menuListView.setAdapter(new ListAdapter());
			menuListView.setFastScrollEnabled(true);
			menuListView.setSoundEffectsEnabled(true);
			menuListView.setCacheColorHint(Color.TRANSPARENT);
		}

		// Menu position 0 opens the day list with SERVICE_TYPE 1 and position 1 the night list
		// with SERVICE_TYPE 2; any other position does nothing. The child is started through the
		// tab group so it stays inside this tab.
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Getting the Tab group
				Bundle b = new Bundle();

				// The cast requires that this activity is hosted by BusTabGroupActivity;
				// getParent() also serves as the Intent's context.
				BusTabGroupActivity parentActivity = (BusTabGroupActivity) getParent();
				switch (position) {
				case 0:
					Intent showDayBus = new Intent(getParent(),
							BusListActivity.class);
					b.putInt("SERVICE_TYPE", 1);
					showDayBus.putExtras(b);
					parentActivity.startChildActivity("BusListActivity",
							showDayBus);
					break;
				case 1:
					Intent showNightBus = new Intent(getParent(),
							BusListActivity.class);
					b.putInt("SERVICE_TYPE", 2);
					showNightBus.putExtras(b);
					parentActivity.startChildActivity("BusListActivity",
							showNightBus);
					break;
				}
			}
		});

		if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
			ed.setHint("BUS, ARR\u00CAT, INTERSECTION");
		else
			ed.setHint("BUS, STOP, INTERSECTION");

		// Keeps the keyboard down when the screen returns, even if the search box still holds
		// text.
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		super.onResume();

	} // onResume()

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.busmain);
		ed = (EditText) findViewById(R.id.EditText01);
		ed.setTypeface(FontsManager.getBoldFont());
		// Colour is read through the parent's resources, since this activity runs embedded in the
		// tab group.
		ed.setHintTextColor(getParent().getResources().getColor(R.color.stmblue));
		
		lvSearchResult = (SectionListView) findViewById(R.id.SearchResultListView);
		lvSearchResult.setFastScrollEnabled(false);
		lvSearchResult.setTextFilterEnabled(true);
	
		// Touching the result list hides the keyboard; returning false lets the list still scroll
		// and handle the touch itself.
		lvSearchResult.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View arg0, MotionEvent arg1) {
		    	 InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	 mgr.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		    	 
		         return false;
		    }
	});
		
		menuListView = (ListView) findViewById(R.id.BusListView);
		menuListView.setTextFilterEnabled(true);
		menuListView.setFastScrollEnabled(true);
		menuListView.setSoundEffectsEnabled(true);
		
		
		
		cancelButton = (Button) findViewById(R.id.EditTextCancel);
		cancelButton.setTypeface(FontsManager.getBoldFont());
		cancelButton.setTextSize(15.0f);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			// Clearing the text fires onTextChanged with an empty string, which disables this
			// button again. The engine is reset before the result adapter is rebuilt, because the
			// adapter reads TransitSearchEngine data when created; then the menu is shown in place
			// of the results.
			public void onClick(View v) {

				ed.setText("");
				
				TransitSearchEngine.reset();
				menuListView.setAdapter(new ListAdapter());
				removeSoftKeyboard(ed);
				lvSearchResult.setVisibility(View.GONE);
				lvSearchResult.setPinnedHeaderView(LayoutInflater.from(BusMainActivity.this).inflate(R.layout.search_result_section_header, lvSearchResult, false));
				lvSearchResult.setAdapter(adapter = new SearchedResultWithSectionAdapter());
				menuListView.setVisibility(View.VISIBLE);
			}

		});
		
		searchEngine = new TransitSearchEngine();
		// Engine callbacks decide which of the two lists is visible: results replace the menu, no
		// result restores it.
		searchEngine.setSearchListener(new TransitSearchListener() {

			@Override
			public void onSearchFinished(Object[] itemsKeys,
					HashMap<String, List<SearchedObject>> searchResult) {
				// The pinned header is inflated anew before the adapter is set; the new adapter
				// picks up the engine's current data through getAllData rather than from the
				// values passed to this callback.
				lvSearchResult.setPinnedHeaderView(LayoutInflater.from(BusMainActivity.this).inflate(R.layout.search_result_section_header, lvSearchResult, false));
				lvSearchResult.setAdapter(adapter = new SearchedResultWithSectionAdapter());
				menuListView.setVisibility(View.GONE);
				lvSearchResult.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSearchFinishedWithNoResult() {
				lvSearchResult.setVisibility(View.GONE);
				menuListView.setVisibility(View.VISIBLE);
			}
			
		});

		ed.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Each non-empty change starts a search over the whole text, so typing "5" then
				// "51" runs two searches; an empty box only disables the cancel button and leaves
				// the visible list as it is.
				if (ed.getText().length() > 0) {
					cancelButton.setEnabled(true);
					searchEngine.startSearchWithString(ed.getText().toString());
				} else {
					cancelButton.setEnabled(false);
				}
			}

		});

		// Runs the same routing as adapterViewHandler against focusedRow; any exception thrown
		// here is caught and ignored.
		try {

			// Routing is by the tag's class name: a name containing "Bus" opens the stop list for
			// that line and direction, one containing "Stop" goes through the serving-line lookup.
			if (focusedRow.getTag().getClass().getName().contains("Bus")) {
				Bus bus = (Bus) focusedRow.getTag();
				BusTabGroupActivity parentActivity = (BusTabGroupActivity) getParent();
				Intent showBusStopActivity = new Intent(getParent(),
						BusStopActivity.class);
				Bundle b = new Bundle();
				b.putString("BUS_NAME",
						bus.getName());
				b.putString("BUS_NUMBER",
						bus.getNumber());
				b.putString("BUS_DIRECTION",
						bus.getDirectionIdentifier());
				showBusStopActivity.putExtras(b);
				parentActivity.startChildActivity("BusStopActivity",
						showBusStopActivity);
			} else if (focusedRow.getTag().getClass().getName().contains("Stop")) {
				Stop stop = (Stop) focusedRow.getTag();
				// we need to choose the directions
				DbExtractor db = new DbExtractor(getParent());
				// The count of lines serving the stop picks the screen: exactly one opens its
				// timetable directly, more than one opens a chooser, none opens nothing. The
				// database is closed right after the query.
				ArrayList<Bus> busList = db.getBusListForStopId(stop.getNumber());
				db.close();
				BusTabGroupActivity parentActivity = (BusTabGroupActivity) getParent();
				if (busList.size() == 1) {
					Bus bus = busList.get(0);
					String dayId = DateTimeUtils.getServiceIdForToday();
					Bundle b = new Bundle();
					b.putString("BUS_NUMBER",
							bus.getNumber());
					b.putString("BUS_DIRECTION",
							bus.getDirectionIdentifier());
					// BUS_TAG joins number and direction with no separator, e.g. "51" and "N" give
					// "51N".
					b.putString("BUS_TAG",
							bus.getNumber() + bus.getDirectionIdentifier());
					b.putString("STOP_CODE",
							stop.getNumber());
					b.putString("DAY_IDENTIFIER",
							dayId);
					Intent showBusStopTimeTableActivity = new Intent(
							getParent(), BusStopTimeTableActivity.class);
					showBusStopTimeTableActivity.putExtras(b);
					parentActivity.startChildActivity(
							"BusStopTimeTableActivity",
							showBusStopTimeTableActivity);
				} else if (busList.size() > 1) {
					Intent showBusForStopActivity = new Intent(getParent(),
							BusForStopActivity.class);
					Bundle b = new Bundle();
					b.putString("STOP_ID",
							stop.getNumber());
					showBusForStopActivity.putExtras(b);
					parentActivity.startChildActivity("BusForStopActivity",
							showBusForStopActivity);
				}
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Binds one BusStopDialogView per bus in the list, each initialised with that bus and the stop
	 * given to the constructor; getItem returns the position, not the bus.
	 */
	private class DialogListAdapter extends BaseAdapter {
		private ArrayList<Bus> dialogBusList;
		private Stop myStop;

		public DialogListAdapter(ArrayList<Bus> list, Stop s) {
			super();
			dialogBusList = list;
			myStop = s;
		}

		public int getCount() {
			return dialogBusList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A fresh row is inflated on every call and convertView is not reused, so each row is
			// built from scratch.
			row = getLayoutInflater()
					.inflate(R.layout.dialog_bus_row, parent, false);
			Bus b = dialogBusList.get(position);

			final BusStopDialogView bsdv = (BusStopDialogView) row.findViewById(R.id.bsdLayout);
			bsdv.init(b, myStop);

			return row;

		}
	}

	/**
	 * Builds the service menu rows from lv_arr and lv_arr_en by position; getItem and getItemId
	 * both return the position itself.
	 */
	private class ListAdapter extends BaseAdapter {

		public int getCount() {
			return lv_arr.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			LayoutInflater inflater = getLayoutInflater();

			// Position 0 keeps the layout's default icon; position 1 swaps in the night bus icon,
			// otherwise both rows are built alike.
			if (position == 0) {
				row = inflater.inflate(R.layout.bus_menu, parent, false);
				TextView titleTextView = (TextView) row
						.findViewById(R.id.menuTitle);
				titleTextView.setTypeface(FontsManager.getBoldFont());

				if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
					titleTextView.setText(lv_arr[position]);
				} else {
					titleTextView.setText(lv_arr_en[position]);
				}
			}

			if (position == 1) {
				row = inflater.inflate(R.layout.bus_menu, parent, false);
				ImageView busIcon = (ImageView) row.findViewById(R.id.bus_icon);
				busIcon.setImageDrawable(getParent().getResources().getDrawable(R.drawable.icon_bus_nuit));
				TextView titleTextView = (TextView) row
						.findViewById(R.id.menuTitle);
				titleTextView.setTypeface(FontsManager.getBoldFont());

				if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
					titleTextView.setText(lv_arr[position]);
				} else {
					titleTextView.setText(lv_arr_en[position]);
				}
			}
			// Position 2 is a grey section header for nearby stops; positions after it are stop
			// rows filled from proximityList.
			if (position == 2) {
				row = inflater
						.inflate(R.layout.bus_menu_section, parent, false);
				row.setBackgroundColor(Color.rgb(100, 101, 103));
				TextView sectionTextView = (TextView) row
						.findViewById(R.id.sectionTitle);
				sectionTextView.setTypeface(FontsManager.getBoldFont());
				if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
					sectionTextView.setText("Arr\u00EAts \u00E0 proximit\u00E9");
				} else {
					sectionTextView.setText("Nearest stops");
				}

			}

			if (position > 2) {

				row = inflater.inflate(R.layout.stop_proximity, parent, false);

				final TextView stopCodeTextView = (TextView) row
						.findViewById(R.id.busStopIdentifierF);
				stopCodeTextView.setTypeface(FontsManager.getBoldFont());

				final TextView stopNameTextView = (TextView) row
						.findViewById(R.id.busStopNameF);
				stopNameTextView.setSingleLine(true);
				stopNameTextView.setMarqueeRepeatLimit(4);
				stopNameTextView.setEllipsize(TextUtils.TruncateAt.END);
				stopNameTextView.setTypeface(FontsManager.getBoldFont());

				final TextView busForStopTextView = (TextView) row
						.findViewById(R.id.busForStop);
				busForStopTextView.setSingleLine(true);
				busForStopTextView.setTypeface(FontsManager.getBoldFont());
				busForStopTextView.setEllipsize(TextUtils.TruncateAt.END);

				final TextView distanceTextView = (TextView) row
						.findViewById(R.id.stopDistance);
				distanceTextView.setTypeface(FontsManager.getRegularFont());
				
				// Distance is first rounded to whole metres; above 1000 m it is shown in km with
				// one decimal, e.g. 2340.4 rounds to 2340, then 2.34 shows as "2.3 km", while 1000
				// stays "1000 m". Row position p reads proximityList element p - 2.
				BigDecimal bd = new BigDecimal(proximityList.get(position - 2)
						.getDistance());
				bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
				if (bd.intValue() > 1000) {

					double value = bd.intValue() / 1000.0;
					bd = new BigDecimal(value);
					bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
					
					if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
					distanceTextView.setText("(environ "
							+ String.valueOf(bd) + " km)");
					} else {
						distanceTextView.setText("(about "
								+ String.valueOf(bd) + " km)");
					}
				} else {

					if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
						distanceTextView.setText("(environ "
								+ String.valueOf(bd) + " m)");
					} else {
						distanceTextView.setText("(about "
								+ String.valueOf(bd) + " m)");
					}
				}

				Stop s = (Stop) proximityList.get(position - 2).getContent();
				stopCodeTextView.setText(s.getNumber());
				stopNameTextView.setText(s.getName());
				
				// Lines serving the stop are fetched from the database each time the row is drawn,
				// and the connection is closed right away.
				DbExtractor db = new DbExtractor(getParent());
				ArrayList<Bus> busList = db.getBusListForStopId(s.getNumber());
				db.close();
				
				// Each line appends "number direction, "; trim drops the final space and substring
				// the final comma, so two lines read "n1 d1, n2 d2". With no lines the text view
				// is hidden instead.
				String stopBus="";
				for (Bus b : busList) { 
					stopBus+=b.getNumber() + " " + b.getSimpleDirectionText(CfgManager.LOCALE)+ ", ";
				}
				
				if (busList.size()>1) {
					stopBus = stopBus.trim();
					stopBus = stopBus.substring(0, stopBus.length()-1);
					busForStopTextView.setText(stopBus);
				}
				if (busList.size()==1) {
					
					stopBus = stopBus.trim();
					stopBus = stopBus.substring(0, stopBus.length()-1);
					busForStopTextView.setText(stopBus);
				}
			
				if (busList.size()==0) busForStopTextView.setVisibility(View.GONE);
				
			}

			return row;
		}
	}
	
	/**
	 * Hides the keyboard tied to the given field's window; the cancel button calls it after
	 * clearing the search.
	 */
	public void removeSoftKeyboard(EditText input) {
	    InputMethodManager imm =
	            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	} 
	

	/**
	 * Created with the activity on the UI thread, so handleMessage runs on that thread even though
	 * the focus listener sends its message from a background thread.
	 */
	private Handler adapterViewHandler = new Handler() {

		public void handleMessage(Message msg) {

			try {

				// Intersection rows are tagged with a Stop too, so they take the stop route; a Bus
				// tag is checked first.
				if (focusedRow.getTag().getClass().getName().contains("Bus")) {
					Bus bus = (Bus) focusedRow.getTag();
					BusTabGroupActivity parentActivity = (BusTabGroupActivity) getParent();
					Intent showBusStopActivity = new Intent(getParent(),
							BusStopActivity.class);
					Bundle b = new Bundle();
					b.putString("BUS_NAME",
							bus.getName());
					b.putString("BUS_NUMBER",
							bus.getNumber());
					b.putString("BUS_DIRECTION",
							bus.getDirectionIdentifier());
					showBusStopActivity.putExtras(b);
					parentActivity.startChildActivity("BusStopActivity",
							showBusStopActivity);
				} else if (focusedRow.getTag().getClass().getName()
						.contains("Stop")) {
					Stop stop = (Stop) focusedRow.getTag();
					// we need to choose the
					// directions
					DbExtractor db = new DbExtractor(getParent());
					ArrayList<Bus> busList = db.getBusListForStopId(stop
							.getNumber());
					db.close();
					BusTabGroupActivity parentActivity = (BusTabGroupActivity) getParent();
					if (busList.size() == 1) {
						Bus bus = busList.get(0);
						String dayId = DateTimeUtils
								.getServiceIdForToday();
						Bundle b = new Bundle();
						b.putString("BUS_NUMBER",
								bus.getNumber());
						b.putString(
								"BUS_DIRECTION",
								bus.getDirectionIdentifier());
						b.putString(
								"BUS_TAG",
								bus.getNumber() + bus.getDirectionIdentifier());
						b.putString(
								"STOP_CODE",
								stop.getNumber());
						b.putString(
								"DAY_IDENTIFIER",
								dayId);
						Intent showBusStopTimeTableActivity = new Intent(
								getParent(), BusStopTimeTableActivity.class);
						showBusStopTimeTableActivity.putExtras(b);
						parentActivity.startChildActivity(
								"BusStopTimeTableActivity",
								showBusStopTimeTableActivity);
					} else if (busList.size() > 1) {
						Intent showBusForStopActivity = new Intent(
								getParent(), BusForStopActivity.class);
						Bundle b = new Bundle();
						b.putString("STOP_ID",
								stop.getNumber());
						showBusForStopActivity.putExtras(b);
						parentActivity.startChildActivity(
								"BusForStopActivity", showBusForStopActivity);
					}
				}

			} catch (Exception e) {
				// Errors are only printed, so a failed lookup leaves the user on the search
				// screen.
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Flattens the engine's list of (section name, items) pairs into one run of positions, section
	 * after section. Each index method walks the pairs adding up sizes, so a position maps to a
	 * section and an offset inside it.
	 */
	class SearchedResultWithSectionAdapter extends SectionAdapter {

		/**
		 * The reference is taken once, when the adapter is built.
		 */
		List<Pair<String, List<SearchedObject>>> all = TransitSearchEngine.getAllData();
		
		public void setDataSet() {
		}

		@Override
		public int getCount() {
			// Total rows is the sum of all section sizes, e.g. sizes 3 and 5 give 8.
			int res = 0;
			for (int i = 0; i < all.size(); i++)
				res += all.get(i).second.size();
			return res;
		}

		/**
		 * Walks the sections with c as each section's first position; with sizes 3 and 5, position
		 * 4 is past 0..2, falls in 3..7 and returns item 1 of the second section. A position past
		 * the end gives null.
		 */
		public SearchedObject getItem(int position) {
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size())
					return all.get(i).second.get(position - c);
				c += all.get(i).second.size();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		protected void bindSectionHeader(View view, int position,
				boolean displaySectionHeader) {
			// The title maps the section key "bus", "stop" or "intersection", in any case, to a
			// label in the current language; any other key leaves it blank.
			if (displaySectionHeader) {
				view.findViewById(R.id.header).setVisibility(View.VISIBLE);
				TextView lSectionTitle = (TextView) view
						.findViewById(R.id.header);
				String sectionTitle = "";
				if (CfgManager.LOCALE
						.equalsIgnoreCase("fr")) {
					if (getSections()[getSectionForPosition(position)]
							.equalsIgnoreCase("bus")) {
						sectionTitle = "Bus";
					} else if (getSections()[getSectionForPosition(position)]
							.equalsIgnoreCase("stop")) {
						sectionTitle = "Arr\u00EAt(s)";
					} else if (getSections()[getSectionForPosition(position)]
							.equalsIgnoreCase("intersection")) {
						sectionTitle = "Intersection(s)";
					}
				} else {
					if (getSections()[getSectionForPosition(position)]
							.equalsIgnoreCase("bus")) {
						sectionTitle = "Bus";
					} else if (getSections()[getSectionForPosition(position)]
							.equalsIgnoreCase("stop")) {
						sectionTitle = "Stop(s)";
					} else if (getSections()[getSectionForPosition(position)]
							.equalsIgnoreCase("intersection")) {
						sectionTitle = "Intersection(s)";
					}
				}

				lSectionTitle.setText(sectionTitle);
				lSectionTitle.setTypeface(FontsManager.getBoldFont());
				lSectionTitle.setBackgroundColor(Color.rgb(100, 101, 103));
				lSectionTitle.setTextColor(Color.WHITE);
			} else {
				view.findViewById(R.id.header).setVisibility(View.GONE);
			}
			// Rows are focusable in touch mode so a tap gives them focus, which is what triggers
			// navigation from the result list.
			view.setDrawingCacheEnabled(false);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			// A focused row opens its details shortly after, via adapterViewHandler
			view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Focus is cleared at once so the same row can gain focus again on a later
					// tap. The thread waits 200 ms before messaging adapterViewHandler, and still
					// sends the message if interrupted.
					if (hasFocus) {
						focusedRow = v;
						focusedRow.clearFocus();

						new Thread() {

							public void run() {
								try {
									Thread.sleep(200);
									adapterViewHandler.sendMessage(new Message());
								} catch (InterruptedException e) {
									adapterViewHandler.sendMessage(new Message());
								}

							}

						}.start();
					}
				}
			
			});
		
		}

		@Override
		public View getAmazingView(int position, View convertView,
				ViewGroup parent) {
			View res = convertView;

			// Each row is inflated anew and tagged with its Bus or Stop, which adapterViewHandler
			// later reads back through focusedRow; intersections reuse the stop layout.
			SearchedObject so = getItem(position);

			switch (so.getType()) {

			case SearchedObject.TYPE_BUS:

				Bus bus = (Bus) so.getSearchedObject();
				res = getLayoutInflater().inflate(R.layout.searched_bus, null);
				res.setTag(bus);
				res.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
					}

				});
				TextView busName = (TextView) res.findViewById(R.id.busName);
				busName.setTypeface(FontsManager.getBoldFont());
				TextView busDirection = (TextView) res
						.findViewById(R.id.busDirection);
				busDirection.setTypeface(FontsManager.getRegularFont());

				ImageView busIcon = (ImageView) res.findViewById(R.id.bus_icon);

				// Bus numbers from 300 to 399 get the night bus icon, others keep the layout's
				// default; Integer.valueOf expects the number to be a numeric string.
				if (Integer.valueOf(bus.getNumber()) > 299 && Integer.valueOf(bus.getNumber()) < 400) {         
					busIcon.setImageDrawable(getParent().getResources()
							.getDrawable(R.drawable.icon_bus_nuit));
				}

				busName.setSingleLine(true);
				busName.setEllipsize(TextUtils.TruncateAt.END);
				busName.setText(bus.getNumber() + " - " + bus.getName());
				busName.setTextSize(15.0f);
				busDirection.setTextSize(13.0f);
				busDirection.setText(bus.getDirectionText(CfgManager.LOCALE));
				break;

			case SearchedObject.TYPE_STOP:
				Stop stop = (Stop) so.getSearchedObject();
				res = getLayoutInflater().inflate(R.layout.searched_stop, null);
				res.setTag(stop);
				res.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
					}

				});
				TextView stopNumber = (TextView) res
						.findViewById(R.id.stopNumber);
				stopNumber.setTypeface(FontsManager.getBoldFont());
				stopNumber.setTextSize(15.0f);
				TextView stopName = (TextView) res.findViewById(R.id.stopName);
				stopName.setTypeface(FontsManager.getRegularFont());
				stopName.setTextSize(13.0f);
				stopNumber.setText(stop.getNumber()); // put the integer
				stopName.setSingleLine(true);
				stopName.setEllipsize(TextUtils.TruncateAt.END);
				stopName.setText(stop.getName());
				break;

			case SearchedObject.TYPE_INTERSECTION:
				Stop intersection = (Stop) so.getSearchedObject();
				res = getLayoutInflater().inflate(R.layout.searched_stop, null);
				res.setTag(intersection);
				res.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
					}

				});
				TextView intersectionNumber = (TextView) res
						.findViewById(R.id.stopNumber);
				intersectionNumber.setTypeface(FontsManager.getBoldFont());
				intersectionNumber.setTextSize(15.0f);
				TextView intersectionName = (TextView) res
						.findViewById(R.id.stopName);
				intersectionName.setTypeface(FontsManager.getRegularFont());
				intersectionName.setTextSize(13.0f);
				intersectionNumber.setText(intersection.getNumber());
				intersectionName.setSingleLine(true);
				intersectionName.setEllipsize(TextUtils.TruncateAt.END);
				intersectionName.setText(intersection.getName());
				break;
			}

			return res;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {

			// Applies the same key-to-label mapping and styling as the in-row headers in
			// bindSectionHeader, for the header pinned at the top of the list.
			TextView lSectionHeader = (TextView) header;
			String sectionTitle = "";
			if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
				if (getSections()[getSectionForPosition(position)]
						.equalsIgnoreCase("bus")) {
					sectionTitle = "Bus";
				} else if (getSections()[getSectionForPosition(position)]
						.equalsIgnoreCase("stop")) {
					sectionTitle = "Arr\u00EAt(s)";
				} else if (getSections()[getSectionForPosition(position)]
						.equalsIgnoreCase("intersection")) {
					sectionTitle = "Intersection(s)";
				}
			} else {
				if (getSections()[getSectionForPosition(position)]
						.equalsIgnoreCase("bus")) {
					sectionTitle = "Bus";
				} else if (getSections()[getSectionForPosition(position)]
						.equalsIgnoreCase("stop")) {
					sectionTitle = "Stop(s)";
				} else if (getSections()[getSectionForPosition(position)]
						.equalsIgnoreCase("intersection")) {
					sectionTitle = "Intersection(s)";
				}
			}

			lSectionHeader.setText(sectionTitle);
			lSectionHeader.setTypeface(FontsManager.getBoldFont());
			lSectionHeader.setBackgroundColor(Color.rgb(100, 101, 103));
			lSectionHeader.setTextColor(Color.WHITE);

		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range section indexes are clamped to the first or last section; the start
			// position is the sum of earlier sizes, e.g. section 1 with sizes 3 and 5 gives 3.
			// With no sections it returns 0.
			if (section < 0)
				section = 0;
			if (section >= all.size())
				section = all.size() - 1;
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (section == i) {
					return c;
				}
				c += all.get(i).second.size();
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the index of the section holding the position, e.g. position 4 with sizes 3
			// and 5 gives 1, or -1 when the position lies past the last row.
			int c = 0;
			for (int i = 0; i < all.size(); i++) {
				if (position >= c && position < c + all.get(i).second.size()) {
					return i;
				}
				c += all.get(i).second.size();
			}
			return -1;
		}

		@Override
		public String[] getSections() {
			// Section names are each pair's first value in list order; the header code matches
			// them against "bus", "stop" and "intersection".
			String[] res = new String[all.size()];
			for (int i = 0; i < all.size(); i++)
				res[i] = all.get(i).first;
			return res;
		}
	}

}
