/*
 * Shows the metro home screen: a strip of metro line rows, an alert banner, a map button and a
 * list of nearby stations. onCreate sets up the views and the station click handling, and onResume
 * refreshes the line rows and alert banner and asks ProximityService for a location. The location
 * callback queries the database on a new thread and hands the stations to adapterViewHandler,
 * which swaps the static proximityList and rebinds the list on the UI thread. Every navigation
 * goes through the parent MetroTabGroupActivity's startChildActivity, so this activity must run
 * inside that group.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.db.DbPositionExtractor;
import com.elvatix.metro.MetroAlertManager;
import com.elvatix.metro.MetroDataReader;
import com.elvatix.proximity.ProximityObject;
import com.elvatix.proximity.ProximityService;
import com.elvatix.transitobj.MetroLine;
import com.elvatix.transitobj.MetroStation;
import com.elvatix.utils.FontsManager;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MetroMainActivity extends Activity {
	private ListView proximityListView;
	/**
	 * Static, so it outlives an instance and is read by the adapter and both click listeners with
	 * a one-row offset for the header; it is replaced whole by the handler, never changed in
	 * place.
	 */
	private static ArrayList<ProximityObject> proximityList = new ArrayList<ProximityObject>();
	private LinearLayout subwayLinesLayout;
	private TextView alertMarquee;

	private ProximityService proximityService = new ProximityService();
	/**
	 * Created with the activity on the UI thread, so setAdapter runs there even when the message
	 * comes from the location worker thread. A message with what == 1 carries the new stations,
	 * which replace proximityList here, with the adapter.
	 */
	private Handler adapterViewHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				proximityList = (ArrayList<ProximityObject>) msg.obj;
				proximityListView.setAdapter(new MetroListAdapter());
			}
		}
	};

	/**
	 * Runs the database query off the calling thread; when the location is null or
	 * MainView.appReady is false nothing is posted, and the list keeps what it already shows.
	 */
	public ProximityService.LocationResult locationResult = new ProximityService.LocationResult() {
		@Override
		public void gotLocation(final Location location) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					if (location != null && MainView.appReady) {
						// The parent activity serves as the database context.
						DbPositionExtractor db = new DbPositionExtractor(MetroMainActivity.this.getParent());
						// The stations go to the UI thread, so the list shown keeps its own until
						// the new adapter comes.
						ArrayList<ProximityObject> found = db.getSubwayCloseToLocation(location.getLatitude(), location.getLongitude());
						db.close();

						// what = 1 is the only value adapterViewHandler acts on.
						Message message = new Message();
						message.what = 1;
						message.obj = found;
						adapterViewHandler.sendMessage(message);
					}

				}
			}).start();
		};
	};

	@Override
	public void onResume() {
		// The new instance is not kept; only its construction is used.
		new MetroDataReader();
		refreshSubwayLines();
		// The stations arrive later through locationResult and the handler, not from this call.
		proximityService.getLocation(this.getParent(), locationResult);
		// Binds whatever proximityList already holds, so stations from an earlier resume show at
		// once until the new location's stations arrive.
		proximityListView.setAdapter(new MetroListAdapter());

		Button mapAccess = (Button) findViewById(R.id.metroMapAccess);
		mapAccess.setTypeface(FontsManager.getBoldFont());
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			mapAccess.setText("Plan du métro");
		} else {
			mapAccess.setText("Métro map");
		}
		mapAccess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MetroTabGroupActivity parentActivity = (MetroTabGroupActivity) getParent();
				Intent i = new Intent(getParent(), MetroMapActivity.class);
				parentActivity.startChildActivity("MetroMapActivityActivity", i);

			}
		});

		// setSelected(true) is needed for the MARQUEE ellipsize to scroll, and a repeat limit of
		// -1 makes it scroll without end.
		if (MetroAlertManager.hasAlert()) {
			alertMarquee.setSingleLine(true);
			alertMarquee.setBackgroundColor(Color.RED);
			alertMarquee.setTextSize(16);
			alertMarquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			alertMarquee.setMarqueeRepeatLimit(-1);
			alertMarquee.setTextColor(Color.WHITE);
			alertMarquee.setTypeface(FontsManager.getBoldFont());
			alertMarquee.setText(MetroAlertManager.getAlertStringForMarquee());
			alertMarquee.setSelected(true);
			alertMarquee.setVisibility(View.VISIBLE);
		} else {
			alertMarquee.setVisibility(View.GONE);
		}
		super.onResume();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		this.setContentView(R.layout.metromain);

		// Must be set before refreshSubwayLines, which reads this layout's children.
		subwayLinesLayout = (LinearLayout) findViewById(R.id.subway_line_list);

		// onResume calls this again, so the red alert backgrounds are also rebuilt on every
		// resume.
		refreshSubwayLines();

		// onResume reads this field, so it has to be found here first.
		alertMarquee = (TextView) findViewById(R.id.alertMarquee);

		proximityListView = (ListView) this.findViewById(R.id.MetroListView);
		proximityListView.setBackgroundColor(Color.WHITE);
		proximityListView.setCacheColorHint(Color.WHITE);
		proximityListView.setTextFilterEnabled(true);
		proximityListView.setFastScrollEnabled(true);
		proximityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Position counts the header row, so station index is position - 1; a list of 3
			// stations has rows 0 to 3.
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Row 0 is the section header
				if (position != 0) {
					// A station with exactly one line opens its station screen directly; any other
					// count goes through a dialog to pick the line.
					if (((MetroStation) proximityList.get(position - 1).getContent()).getMetroLineTags().length == 1) {
						MetroTabGroupActivity parentActivity = (MetroTabGroupActivity) getParent();
						Bundle b = new Bundle();
						b.putString("METRO_LINE_ID",
								((MetroStation) proximityList.get(position - 1).getContent()).getMetroLineTags()[0]);
						b.putString("METRO_STATION_NAME", ((MetroStation) proximityList.get(position - 1).getContent())
								.getMetroStationName().replace("Station ", ""));
						b.putString("METRO_STATION_ID",
								((MetroStation) proximityList.get(position - 1).getContent()).getMetroStationId());
						Intent i = new Intent(getParent(), MetroStationActivity.class);
						i.putExtras(b);
						parentActivity.startChildActivity("MetroStationActivity", i);
					} else {

						// The dialog is built on the parent activity, like the other navigation
						// here.
						final Dialog dialog = new Dialog(getParent());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCancelable(true);
						dialog.setContentView(R.layout.metro_dialog);

						final ListView lineListView = (ListView) dialog.findViewById(R.id.DialogListView);

						TextView titleTextView = (TextView) dialog.findViewById(R.id.stopName);
						titleTextView.setSingleLine(true);
						titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						titleTextView.setTextSize(17);
						titleTextView.setTypeface(FontsManager.getBoldFont());
						titleTextView.setPadding(4, 5, 4, 5);
						titleTextView.setText(((MetroStation) proximityList.get(position - 1).getContent())
								.getMetroStationName());
						titleTextView.setSelected(true);

						Button cancelButton = (Button) dialog.findViewById(R.id.ButtonCancel);
						cancelButton.setTypeface(FontsManager.getBoldFont());
						cancelButton.setTextSize(15);
						if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
							cancelButton.setText("Annuler");
						} else {
							cancelButton.setText("Cancel");
						}

						cancelButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});
						// Captured because the inner listener's own position parameter is the row
						// in the line dialog, not the station row.
						final int listPosition = position - 1;
						lineListView.setAdapter(new DialogListAdapter(((MetroStation) proximityList.get(position - 1)
								.getContent()).getMetroLineTags()));
						lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

								MetroTabGroupActivity parentActivity = (MetroTabGroupActivity) getParent();
								Bundle b = new Bundle();
								// The dialog row index picks the tag, matching the order
								// DialogListAdapter shows them in.
								b.putString("METRO_LINE_ID",
										((MetroStation) proximityList.get(listPosition).getContent())
												.getMetroLineTags()[position]);
								b.putString("METRO_STATION_NAME",
										((MetroStation) proximityList.get(listPosition).getContent())
												.getMetroStationName().replace("Station ", ""));
								b.putString("METRO_STATION_ID",
										((MetroStation) proximityList.get(listPosition).getContent())
												.getMetroStationId());
								dialog.dismiss();
								Intent i = new Intent(getParent(), MetroStationActivity.class);
								i.putExtras(b);
								parentActivity.startChildActivity("MetroStationActivity", i);

							}
						});

						dialog.show();
					}

				}
			}
		});

	}

	/**
	 * Walks the line keys in order and pairs key n with child n of subwayLinesLayout, so the
	 * layout needs at least as many children as keys. i is incremented before the switch, so the
	 * switch sees 1-based rows: rows 1, 2, 3, 4 map to alert line ids "1", "2", "4", "5", and any
	 * later row gets an empty id. cnt equals the 0-based row: the third key reads child 2, i
	 * becomes 3, lineId is "4", cnt is 2 and its text turns grey.
	 */
	private void refreshSubwayLines() {

		String[] subwayKeys = MetroLine.getMetroLineKeys();
		final MetroTabGroupActivity parentActivity = (MetroTabGroupActivity) getParent();
		int i = 0;
		int cnt = 0;
		for (String key : subwayKeys) {

			View view = subwayLinesLayout.getChildAt(i++);
			// Reset first so a line whose alert has ended loses its red background when refreshed.
			view.setBackgroundColor(Color.TRANSPARENT);
			if (MetroAlertManager.hasAlert()) {
				String lineId = "";
				switch (i) {
				case 1:
					lineId = "1";
					break;
				case 2:
					lineId = "2";
					break;
				case 3:
					lineId = "4";
					break;
				case 4:
					lineId = "5";
					break;
				default:
					break;
				}
				if (MetroAlertManager.getAlertStateForLineId(lineId)) {
					view.setBackgroundColor(Color.RED);
				}
			}

			// Final copy so the click listener opens the stations of this row's line.
			final String lineKey = key;

			String subwayLineName = MetroLine.getFullLineNameForId(key);

			((TextView) view.findViewById(R.id.line_name)).setText(subwayLineName);
			((TextView) view.findViewById(R.id.line_name)).setTypeface(FontsManager.getRegularFont());
			if (cnt == 2) {
				((TextView) view.findViewById(R.id.line_name)).setTextColor(Color.rgb(100, 101, 103));
			} else {
				((TextView) view.findViewById(R.id.line_name)).setTextColor(Color.WHITE);
			}
			((TextView) view.findViewById(R.id.line_name)).setTextSize(10);

			int color = MetroLine.getColorForLineId(key);
			// The fourth row gets a fixed blue background instead of its getColorForLineId color.
			if (cnt == 3) {
				((RelativeLayout) view.findViewById(R.id.subway_img_bg)).setBackgroundColor(Color.rgb(0, 111, 183));
			} else {
				((RelativeLayout) view.findViewById(R.id.subway_img_bg)).setBackgroundColor(color);
			}
			cnt++;

			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("METRO_LINE_ID", lineKey);
					Intent i = new Intent(getParent(), MetroStationsActivity.class);

					i.putExtras(b);
					parentActivity.startChildActivity("MetroStationsActivity", i);
				}
			});
		}

	}

	/**
	 * Shows a message under a single-line scrolling title in the line's color; the OK handler is
	 * empty and the dialog closes on its own when the button is tapped.
	 */
	public void showAlertViewFoMessage(String line, String lineFullName, String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getParent());
		TextView tv = new TextView(this);
		tv.setTextSize(22);
		tv.setPadding(5, 5, 0, 5);
		tv.setTypeface(FontsManager.getBoldFont());
		tv.setTextColor(MetroLine.getColorForLineId(line));
		tv.setText(lineFullName);
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv.setSingleLine(true);
		tv.setSelected(true);
		alert.setCustomTitle(tv);
		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();

	}

	/**
	 * Lists the line tags of one station in the picker dialog; getItem returns the position, and
	 * clicks read the tag from the station instead.
	 */
	private class DialogListAdapter extends BaseAdapter {

		private String[] dialogList;

		public DialogListAdapter(String[] list) {

			dialogList = list;

		}

		@Override
		public int getCount() {

			return dialogList.length;

		}

		@Override
		public Object getItem(int position) {

			return position;

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row;
			row = inflater.inflate(R.layout.metro_dialog_row, parent, false);

			// Only tags "1", "2", "4" and "5" get a line image; any other tag leaves the layout's
			// default.
			if (dialogList[position].equalsIgnoreCase("1")) {
				((ImageView) row.findViewById(R.id.lineImage)).setImageDrawable(getParent().getResources().getDrawable(
						R.drawable.ligne_verte));
			} else if (dialogList[position].equalsIgnoreCase("2")) {
				((ImageView) row.findViewById(R.id.lineImage)).setImageDrawable(getParent().getResources().getDrawable(
						R.drawable.ligne_orange));
			} else if (dialogList[position].equalsIgnoreCase("4")) {
				((ImageView) row.findViewById(R.id.lineImage)).setImageDrawable(getParent().getResources().getDrawable(
						R.drawable.ligne_jaune));
			} else if (dialogList[position].equalsIgnoreCase("5")) {
				((ImageView) row.findViewById(R.id.lineImage)).setImageDrawable(getParent().getResources().getDrawable(
						R.drawable.ligne_bleue));
			}

			TextView lineNameDialog = (TextView) row.findViewById(R.id.lineNameDialog);
			lineNameDialog.setTypeface(FontsManager.getBoldFont());
			lineNameDialog.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			lineNameDialog.setSingleLine(true);
			lineNameDialog.setText(MetroLine.getFullLineNameForId(dialogList[position]));

			return row;

		}

	}

	/**
	 * Row 0 is the section header and row n shows station n - 1 of proximityList.
	 */
	private class MetroListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// An empty list yields 0 rows, so no header appears without stations; 3 stations give
			// 4 rows.
			return proximityList.size() > 0 ? proximityList.size() + 1 : 0;
		}

		/**
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		/**
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row;
			if (position == 0) {
				row = inflater.inflate(R.layout.bus_menu_section, parent, false);
				row.setBackgroundColor(Color.rgb(100, 101, 103));
				TextView sectionTextView = (TextView) row.findViewById(R.id.sectionTitle);
				sectionTextView.setTypeface(FontsManager.getBoldFont());
				sectionTextView.setSingleLine(true);
				sectionTextView.setEllipsize(TextUtils.TruncateAt.END);

				if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
					sectionTextView.setText("Stations à proximité");
				} else {
					sectionTextView.setText("Nearest station");
				}
			} else {
				row = inflater.inflate(R.layout.metro_proximity, parent, false);

				TextView stationName = (TextView) row.findViewById(R.id.stationNameP);
				stationName.setTypeface(FontsManager.getBoldFont());
				stationName.setTextSize(16);
				stationName.setSingleLine(true);
				stationName.setEllipsize(TextUtils.TruncateAt.END);
				// Replaces "Champ" with "Champs" and drops the "Station " prefix for display only.
				stationName.setText(((MetroStation) proximityList.get(position - 1).getContent()).getMetroStationName()
						.replace("Champ", "Champs").replace("Station ", ""));

				TextView distanceTextView = (TextView) row.findViewById(R.id.stationDistance);
				// The distance is rounded half-up to a whole number of metres; above 1000 it is
				// shown in km with one decimal. Example: 1234.6 rounds to 1235, 1235 / 1000.00 =
				// 1.235, shown as 1.2 km; exactly 1000 stays "1000 m".
				BigDecimal bd = new BigDecimal(proximityList.get(position - 1).getDistance()).setScale(0,
						BigDecimal.ROUND_HALF_UP);
				if (bd.intValue() > 1000) {
					// 1000.00 makes this a floating division; dividing by 1000 would drop the
					// decimals.
					double value = bd.intValue() / 1000.00;
					bd = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP);
					if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
						distanceTextView.setText("(environ " + bd + " km)");
					} else {
						distanceTextView.setText("(about " + bd + " km)");
					}
				} else {
					if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
						distanceTextView.setText("(environ " + bd + " m)");
					} else {
						distanceTextView.setText("(about " + bd + " m)");
					}
				}

			}
			return row;
		}
	}
}
