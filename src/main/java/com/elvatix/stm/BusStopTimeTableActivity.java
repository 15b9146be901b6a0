/*
 * Shows the scheduled passages of one bus line at one stop for a chosen day, along with any stop
 * or service notice, and lets the user save the line and stop as a favorite. onCreate resolves the
 * bus and stop from the intent extras and wires the views, buttons and dialogs. It also picks a
 * list of dates and a first date from the line's night-service flag and the current time. onResume
 * then asks HastInfoService for the stop notice and schedule of currentDate on background threads.
 * The service listeners never touch views; they post messages to viewHandler, which fills the
 * passage list or shows the notice banners on the main thread, and a service error falls back to
 * the local TimeTable. The next and back buttons and the date picker change dateIndex or
 * currentDate and the static afterMidnight flag, then schedule the same two requests.
 */
package com.elvatix.stm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils.TruncateAt;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatix.config.CfgManager;
import com.elvatix.favorites.BusStopFav;
import com.elvatix.favorites.FavFolder;
import com.elvatix.favorites.FavoriteObject;
import com.elvatix.favorites.FavoritesManager;
import com.elvatix.favorites.FavoritesManagerInterface;
import com.elvatix.favorites.FolderListAdapter;
import com.elvatix.services.HastInfoMessageListener;
import com.elvatix.services.HastInfoScheduleListener;
import com.elvatix.services.HastInfoService;
import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitfiles.StopListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.Passage;
import com.elvatix.transitobj.PassageView;
import com.elvatix.transitobj.Stop;
import com.elvatix.utils.DateTimePicker;
import com.elvatix.utils.DateTimeUtils;
import com.elvatix.utils.FontsManager;
import com.elvatix.utils.TimeTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements Runnable only with an empty run(); the background work goes through HastInfoService
 * calls run on scheduled executors or a plain thread. Dialogs and toasts are built on getParent(),
 * so the activity expects to be hosted inside a parent activity.
 */
public class BusStopTimeTableActivity extends Activity implements Runnable {

	/**
	 * Values of Message.what that viewHandler dispatches on: a passage list, a stop notice and a
	 * service notice. They are matched by value only, so each must stay distinct.
	 */
	private static int TIMESTABLE = 2;
	private static int BUSSTOPMESSAGE = 3;
	private static int SERVICEMESSAGE = 4;

	/**
	 * One service instance serves every load; each request's answer arrives through the two
	 * listeners registered in onCreate.
	 */
	private HastInfoService hastinfo;
	private ListView passageListView;
	private TextView stopNameTextView;
	private TextView busNameTextView;
	private TextView busDirectionTextView;
	private TextView calendarDateTextView;
	private LinearLayout calendarTextZoneLayout;
	private Button calendarNextButton;
	private Button calendarBackButton;
	private ImageView favoriteButton;
	private ImageView mapButton;
	private TextView mipTextView;
	/**
	 * Replaced whole by each TIMESTABLE message; the adapter and the row click handler read this
	 * field at call time, so they see the latest list.
	 */
	private ArrayList<Passage> passageList;
	private String stopNumber;
	private String busTag;
	private Bus currentBus;
	private Stop currentStop;
	/**
	 * Dates the next and back buttons step through, chosen in onCreate from the night or normal
	 * array. dateIndex indexes it from 0, and the next button stops advancing at 3 and opens the
	 * picker instead.
	 */
	private Date[] datesArray;
	private int dateIndex = 0;
	/**
	 * Set when a stop notice arrives; gates the interaction-zone tap that shows mipMessage in
	 * full.
	 */
	private boolean hasMip = false;
	LinearLayout interactionZone;
	/**
	 * Assigned further down in onCreate; the favorite button's listener reads it only when
	 * clicked, so that order is enough.
	 */
	private FavoritesManager favoritesManager;
	private TextView serviceTextView;
	/**
	 * Static, so both flags are shared across instances and visible to other classes rather than
	 * held per activity. specialCase is set in onCreate when a normal line chose the early-hours
	 * date array, and afterMidnight marks that the first date is being shown in that mode;
	 * navigation clears or restores it.
	 */
	public static boolean afterMidnight = false;
	public static boolean specialCase = false;
	private String mipMessage = "";
	/**
	 * String form of the date being shown. onResume reloads from it, so each navigation path
	 * updates it before requesting.
	 */
	private String currentDate = null;
	/**
	 * Copied from the bus in onCreate; on every navigation path it selects the night-style date
	 * label.
	 */
	private boolean isNightService = false;

	// Private methods to handle the Extras that come in the Intents.
	// =================================================================
	private void extractDataFromBundle(Bundle extras) {
		// The intent must carry both extras and they must resolve to a bus and a stop, because
		// currentBus and currentStop are dereferenced later without null checks.
		stopNumber = extras.getString("STOP_CODE");
		busTag = extras.getString("BUS_TAG");
		currentBus = BusListReader.getBusForBusId(busTag);
		currentStop = StopListReader.getStopForStopId(stopNumber);
	}

	/**
	 * Created in a field initializer, so the no-argument Handler binds to the looper of the thread
	 * building the activity, the main thread. Service callbacks run elsewhere and reach the views
	 * only through this handler.
	 */
	private Handler viewHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == TIMESTABLE) {
				passageList = (ArrayList<Passage>) msg.obj;
				// An empty list still installs a fresh adapter, so rows from a previously shown
				// date are cleared. It also ends the loading view that navigation started, and
				// shows a toast in the configured locale.
				if (passageList.size() == 0) {
					BusTab.stopLoadingView();
					if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
						Toast.makeText(BusStopTimeTableActivity.this.getParent(), "Aucun passage", Toast.LENGTH_SHORT).show();
						passageListView.setAdapter(new PassageListAdapter());
					} else {
						Toast.makeText(BusStopTimeTableActivity.this.getParent(), "No bus transits", Toast.LENGTH_SHORT).show();
						passageListView.setAdapter(new PassageListAdapter());
					}
				} else {
					// The adapter is rebuilt rather than notified, and scrollToNext runs after it
					// is set so the selection applies to the new rows.
					passageListView.setAdapter(new PassageListAdapter());
					scrollToNext();
					
					BusTab.stopLoadingView();
				}
			} else if (msg.what == BUSSTOPMESSAGE) {
				// The zone was made non-clickable in onCreate; it becomes clickable only here,
				// once there is a notice for the dialog to show.
				hasMip = true;
				mipMessage = (String) msg.obj;
				interactionZone.setFocusable(true);
				interactionZone.setClickable(true);
				mipTextView.setText(mipMessage);
				mipTextView.setBackgroundColor(Color.WHITE);
				mipTextView.setVisibility(View.VISIBLE);
				// Selection is what lets the marquee ellipsize set in onCreate scroll the
				// single-line text.
				mipTextView.setSelected(true);
				mipTextView.setTextColor(Color.RED);
			}else if (msg.what == SERVICEMESSAGE) {
					// Size 14 and white text are applied here on every device, overriding the
					// model-specific styling chosen in onCreate.
					serviceTextView.setText((String) msg.obj);
					serviceTextView.setTextSize(14);
					serviceTextView.setVisibility(View.VISIBLE);
					serviceTextView.setTextColor(Color.WHITE);
					((LinearLayout) findViewById(R.id.serviceMessageLayout)).setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Allocate some references to views in the layout files.
		// ======================================================
		setContentView(R.layout.busstoptimetable);
		serviceTextView = (TextView) findViewById(R.id.otrmTextView);
		serviceTextView.setVisibility(View.GONE);

		// The MB860 model gets larger regular-weight white text and every other model gets bold
		// red text. The view stays hidden either way until a service notice arrives.
		if (Build.MODEL.toLowerCase().equalsIgnoreCase("MB860")) {
			serviceTextView.setTextSize(22);
			serviceTextView.setTypeface(FontsManager.getRegularFont());
			serviceTextView.setTextColor(Color.WHITE);
		} else {
			serviceTextView.setTypeface(FontsManager.getBoldFont());
			serviceTextView.setTextColor(Color.RED);
		}
		serviceTextView.setVisibility(View.GONE);
		mipTextView = (TextView) findViewById(R.id.mipTextView);
		mipTextView.setEllipsize(TruncateAt.MARQUEE);
		// A repeat limit of -1 makes the marquee scroll without end.
		mipTextView.setMarqueeRepeatLimit(-1);
		mipTextView.setSelected(true);
		mipTextView.setTypeface(FontsManager.getBoldFont());

		mipTextView.setVisibility(View.GONE);
		mipTextView.setSingleLine(true);
		mipTextView.setTextSize(16);
		mipTextView.setTextColor(Color.rgb(0, 158, 224));
		interactionZone = (LinearLayout) findViewById(R.id.interactionZone);
		interactionZone.setFocusable(false);
		interactionZone.setClickable(false);
		// Reads hasMip and mipMessage at tap time, so the dialog shows the most recent stop
		// notice; before any notice the tap does nothing.
		interactionZone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasMip) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BusStopTimeTableActivity.this.getParent());
					builder.setMessage(mipMessage);
					builder.setNeutralButton("OK", null);
					builder.show();
				}
			}
		});
		// Get the extras out of the bundle.
		Bundle extras = this.getIntent().getExtras();
		extractDataFromBundle(extras);
		// Numbers 300 through 399 get the icon_bus_nuit drawable: 355 passes both bounds, while
		// 400 fails the upper one.
		if (Integer.valueOf(currentBus.getNumber()).intValue() > 299 && Integer.valueOf(currentBus.getNumber()).intValue() < 400) {
			((ImageView) findViewById(R.id.bus_icon)).setImageDrawable(BusStopTimeTableActivity.this.getParent().getResources().getDrawable(
					R.drawable.icon_bus_nuit));
		}
		hastinfo = new HastInfoService();
		// Each callback only builds a Message for viewHandler, which keeps every view change on
		// the main thread.
		hastinfo.setHastInfoScheduleListener(new HastInfoScheduleListener() {
			@Override
			public void onRequestSend() {

			}

			@Override
			public void onRequestReceived(ArrayList<Passage> passages) {
				Message message = new Message();
				message.what = TIMESTABLE;
				message.obj = passages;
				viewHandler.sendMessage(message);
			}

			@Override
			public void onRequestError(String date) {
				Date dateObj = DateTimeUtils.convertStringToDate(date);
				Message message = new Message();
				message.what = TIMESTABLE;
				try {
					message.obj = TimeTable.getTimeList(currentBus.getNumber(), currentStop.getNumber(), currentBus.getDirectionIdentifier(),
							DateTimeUtils.getServiceIdForDate(dateObj), DateTimeUtils.dateToString(dateObj),
							getApplicationContext());
				} catch (ParseException e) {
					message.obj = new ArrayList<Passage>();
				}
				viewHandler.sendMessage(message);
			}
		});
		hastinfo.setHastInfoMessageListener(new HastInfoMessageListener() {
			@Override
			public void onMessageReceived(final String message, final Boolean forService) {
				// forService picks the banner: false goes to the scrolling stop-notice line, and
				// true goes to the service-notice area.
				if (forService == false) {
					Message msg = new Message();
					msg.what = BUSSTOPMESSAGE;
					msg.obj = message;
					viewHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = SERVICEMESSAGE;
					msg.obj = message;
					viewHandler.sendMessage(msg);
				}
			}
		});
		favoriteButton = (ImageView) findViewById(R.id.favBusStopButton);
		favoriteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String nFolder;
				String sTitle;
				if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
					nFolder = "Nouveau dossier";
					sTitle = "Où voulez-vous ajouter ce favoris?";
				} else {
					nFolder = "New folder";
					sTitle = "Where do you want to add this favorite?";
				}
				// Folder names are fetched again on each click, so folders created since the last
				// click appear in the chooser.
				final String[] folders = favoritesManager.getFoldersNames(CfgManager.LOCALE);
				final Dialog dialog = new Dialog(BusStopTimeTableActivity.this.getParent());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.favorites_dialog);
				ListView folderList = (ListView) dialog.findViewById(R.id.DialogListView);
				TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
				titleTextView.setTextSize(17);
				titleTextView.setTypeface(FontsManager.getBoldFont());
				titleTextView.setPadding(4, 5, 4, 5);
				titleTextView.setText(sTitle);
				folderList.setAdapter(new FolderListAdapter(folders, BusStopTimeTableActivity.this));
				folderList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						// Row 0 adds the favorite at the top level. Any other row adds it to the
						// folder named at that index of folders, so the adapter's row order must
						// match this array.
						if (position == 0) {
							favoritesManager.addItem(new FavoriteObject(FavoriteObject.TYPE_BUS_STOP, new BusStopFav(currentBus.getNumber(), currentBus.getDirectionIdentifier(),
									currentStop.getNumber())));
						} else {
							favoritesManager.addItemToFolder(folders[position], new FavoriteObject(FavoriteObject.TYPE_BUS_STOP, new BusStopFav(currentBus.getNumber(), currentBus.getDirectionIdentifier(),
									currentStop.getNumber())));
						}
						dialog.dismiss();
					}
				});
				Button newFolderButton = (Button) dialog.findViewById(R.id.ButtonNewFolder);
				newFolderButton.setTypeface(FontsManager.getBoldFont());
				newFolderButton.setTextSize(15);
				newFolderButton.setText(nFolder);
				newFolderButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// addFolder opens its own naming dialog, and this chooser closes so only
						// that dialog is left.
						addFolder();
						dialog.dismiss();
					}
				});
				Button cancelButton = (Button) dialog.findViewById(R.id.ButtonCancel);
				cancelButton.setTypeface(FontsManager.getBoldFont());
				cancelButton.setTextSize(15);
				if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
					cancelButton.setText("Annuler");
				else
					cancelButton.setText("Cancel");
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		favoritesManager = new FavoritesManager();
		// Callbacks from FavoritesManager after favorite and folder operations; only the two
		// new-folder callbacks do anything here.
		favoritesManager.setManagerInterface(new FavoritesManagerInterface() {
			@Override
			public void onReturnFavoritePos(int pos) {

			}

			@Override
			public void onNewFolderReturnSuccess() {
				String nFolder;
				String sTitle;
				if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
					nFolder = "Nouveau dossier";
					sTitle = "Où voulez-vous ajouter ce favoris?";
				} else {
					nFolder = "New folder";
					sTitle = "Where do you want to add this favorite?";
				}
				final String[] folders = favoritesManager.getFoldersNames(CfgManager.LOCALE);
				final Dialog dialog = new Dialog(BusStopTimeTableActivity.this.getParent());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.favorites_dialog);
				ListView folderList = (ListView) dialog.findViewById(R.id.DialogListView);
				TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
				titleTextView.setTextSize(17);
				titleTextView.setTypeface(FontsManager.getBoldFont());
				titleTextView.setPadding(4, 5, 4, 5);
				titleTextView.setText(sTitle);
				folderList.setAdapter(new FolderListAdapter(folders, BusStopTimeTableActivity.this));
				folderList.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
						if (position == 0) {
							favoritesManager.addItem(new FavoriteObject(FavoriteObject.TYPE_BUS_STOP, new BusStopFav(currentBus.getNumber(), currentBus.getDirectionIdentifier(),
									currentStop.getNumber())));
						} else {
							favoritesManager.addItemToFolder(folders[position], new FavoriteObject(FavoriteObject.TYPE_BUS_STOP, new BusStopFav(currentBus.getNumber(), currentBus.getDirectionIdentifier(),
									currentStop.getNumber())));
						}
						dialog.dismiss();
					}
				});
				Button newFolderButton = (Button) dialog.findViewById(R.id.ButtonNewFolder);
				newFolderButton.setTypeface(FontsManager.getBoldFont());
				newFolderButton.setTextSize(15);
				newFolderButton.setText(nFolder);
				newFolderButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						addFolder();
						dialog.dismiss();
					}
				});
				Button cancelButton = (Button) dialog.findViewById(R.id.ButtonCancel);
				cancelButton.setTypeface(FontsManager.getBoldFont());
				cancelButton.setTextSize(15);
				if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
					cancelButton.setText("Annuler");
				else
					cancelButton.setText("Cancel");
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			@Override
			public void onNewFolderAlreadyExist(String folderName) {
				String sTitle;
				if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
					sTitle = "Un dossier nommé \"" + folderName + "\" existe déjà, veuillez inscrire un nouveau nom.";
				else
					sTitle = "The folder \"" + folderName + "\" already exist, give another name.";
				final Dialog dialog = new Dialog(BusStopTimeTableActivity.this.getParent());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.favorite_edition);
				final EditText folderEditText = (EditText) dialog.findViewById(R.id.folderName);
				TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
				titleTextView.setTextSize(17);
				titleTextView.setTypeface(FontsManager.getBoldFont());
				titleTextView.setPadding(4, 5, 4, 5);
				titleTextView.setText(sTitle);
				Button newFolderButton = (Button) dialog.findViewById(R.id.ButtonConfirm);
				newFolderButton.setTypeface(FontsManager.getBoldFont());
				newFolderButton.setTextSize(15);
				newFolderButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeSoftKeyboard(folderEditText);
						// The typed text is used for both constructor arguments.
						FavFolder ff = new FavFolder(folderEditText.getText().toString(), folderEditText.getText().toString());
						favoritesManager.addFolder(ff);
						dialog.dismiss();
					}
				});
				Button cancelButton = (Button) dialog.findViewById(R.id.ButtonCancel);
				cancelButton.setTypeface(FontsManager.getBoldFont());
				cancelButton.setTextSize(15);
				if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
					cancelButton.setText("Annuler");
				else
					cancelButton.setText("Cancel");
				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			@Override
			public void onCommitChangeReturnError(int error) {

			}

			@Override
			public void onCommitChange(FavoriteObject[] favorites) {

			}
		});
		busNameTextView = (TextView) findViewById(R.id.busNameForTimeView);
		busNameTextView.setTypeface(FontsManager.getBoldFont());
		busNameTextView.setTextColor(Color.WHITE);
		// The header reads number, space, dash, name; the stop header below follows the same
		// pattern.
		busNameTextView.setText(new StringBuilder().append(currentBus.getNumber()).append(" -").append(currentBus.getName()).toString());
		busNameTextView.setSingleLine(true);
		busNameTextView.setMarqueeRepeatLimit(-1);
		busNameTextView.setEllipsize(TruncateAt.END);
		busNameTextView.setSelected(true);
		busDirectionTextView = (TextView) findViewById(R.id.busDirectionForTimeView);
		busDirectionTextView.setTypeface(FontsManager.getRegularFont());
		busDirectionTextView.setTextColor(Color.WHITE);
		// onResume sets this again, so a locale changed while the activity was in the background
		// takes effect.
		busDirectionTextView.setText(currentBus.getDirectionText(CfgManager.LOCALE));
		busDirectionTextView.setSingleLine(true);
		busDirectionTextView.setMarqueeRepeatLimit(-1);
		busDirectionTextView.setEllipsize(TruncateAt.MARQUEE);
		busDirectionTextView.setSelected(true);
		stopNameTextView = (TextView) findViewById(R.id.stopNameForTimeView);
		stopNameTextView.setTypeface(FontsManager.getBoldFont());
		stopNameTextView.setTextColor(Color.WHITE);
		stopNameTextView.setText(new StringBuilder().append(currentStop.getNumber()).append(" -").append(currentStop.getName()).toString());
		stopNameTextView.setSingleLine(true);
		stopNameTextView.setMarqueeRepeatLimit(2);
		stopNameTextView.setEllipsize(TruncateAt.END);
		stopNameTextView.setSelected(true);
		calendarDateTextView = (TextView) findViewById(R.id.calendarDayText);
		calendarDateTextView.setTypeface(FontsManager.getBoldFont());
		passageListView = (ListView) findViewById(R.id.busstoptimetable);
		passageListView.setBackgroundColor(Color.WHITE);
		passageListView.setCacheColorHint(Color.WHITE);
		passageListView.setFastScrollEnabled(true);
		// Passage rows come from PassageListAdapter, installed by viewHandler whenever a schedule
		// arrives.
		passageListView.setEnabled(true);
		// Add the onClick handler to the Map button.
		mapButton = (ImageView) findViewById(R.id.busStopMapButton);
		mapButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Hands only the stop number to MainView, which opens the map view for that stop.
				MainView.viewMapForStop(currentStop.getNumber());
			}
		});
		calendarTextZoneLayout = (LinearLayout) findViewById(R.id.calendarTextLayout);
		calendarTextZoneLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				// The picker opens from the touch listener itself, and returning false leaves the
				// event to the view's own handling.
				showDateTimePicker();
				return false;
			}
		});
		// Add the onClick handler (message display) to the Passage Timing rows.
		passageListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Only passages flagged hasMessage open a dialog, and other rows ignore the tap.
				// Every occurrence of the literal " }}}}" is removed from the message before it is
				// shown.
				if (passageList.get(position).hasMessage) {
					final Dialog dialog = new Dialog(BusStopTimeTableActivity.this.getParent());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setCancelable(true);
					dialog.setContentView(R.layout.messagedialog);
					TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
					messageTextView.setTextSize(15);
					messageTextView.setTypeface(FontsManager.getBoldFont());
					messageTextView.setPadding(4, 5, 4, 5);
					messageTextView.setText(passageList.get(position).message.replace(" }}}}", ""));
					Button cancelButton = (Button) dialog.findViewById(R.id.ButtonCancel);
					cancelButton.setTypeface(FontsManager.getBoldFont());
					cancelButton.setTextSize(15);
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});
		// Wires the next and back buttons; the first date and label are chosen just below.
		setupCalendar();
		// For a night line, a current-time value above 700 and below 2359 selects the night date
		// array, and anything else selects the normal one. The first date becomes currentDate and
		// the label uses the night format; specialCase is cleared because it applies only to
		// normal lines.
		if(currentBus.isNightService()){
			if (Integer.valueOf(DateTimeUtils.getCurrentTime()) > 700 && Integer.valueOf(DateTimeUtils.getCurrentTime()) < 2359) {
				datesArray = DateTimeUtils.getNightDateArray();
			}else{
				datesArray = DateTimeUtils.getDateArray();
			}
			specialCase = false;
			currentDate = DateTimeUtils.dateToString(datesArray[0]);
			isNightService = true;
			calendarDateTextView.setSingleLine(true);
			calendarDateTextView.setMarqueeRepeatLimit(-1);
			calendarDateTextView.setEllipsize(TruncateAt.MARQUEE);
			calendarDateTextView.setSelected(true);
			setCalendarDateForNightDate(datesArray[0]);
		}else{
			// For a normal line, a current-time value above 0 and below 400 (130, for example)
			// selects the night date array and sets both static flags, so the first date is shown
			// in after-midnight mode. Otherwise the normal array is used and specialCase is
			// cleared.
			if (Integer.valueOf(DateTimeUtils.getCurrentTime()) > 0 && Integer.valueOf(DateTimeUtils.getCurrentTime()) < 400) {
				datesArray = DateTimeUtils.getNightDateArray();
				afterMidnight = true;
				specialCase = true;
			} else {
				datesArray = DateTimeUtils.getDateArray();
				specialCase = false;
			}
			currentDate = DateTimeUtils.dateToString(datesArray[0]);
			isNightService = false;
			setCalendarDateForToday();
		}
	}

	/**
	 * Asks for a folder name and passes it to favoritesManager.addFolder; the outcome comes back
	 * through onNewFolderReturnSuccess or onNewFolderAlreadyExist, registered in onCreate.
	 */
	private void addFolder() {
		final String sTitle;
		if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
			sTitle = "Veuillez inscrire un nom pour le nouveau dossier";
		else
			sTitle = "Enter a name for the new folder";
		final Dialog dialog = new Dialog(BusStopTimeTableActivity.this.getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.favorite_edition);
		final EditText folderEditText = (EditText) dialog.findViewById(R.id.folderName);
		TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
		titleTextView.setTextSize(17);
		titleTextView.setTypeface(FontsManager.getBoldFont());
		titleTextView.setPadding(4, 5, 4, 5);
		titleTextView.setText(sTitle);
		Button newFolderButton = (Button) dialog.findViewById(R.id.ButtonConfirm);
		newFolderButton.setTypeface(FontsManager.getBoldFont());
		newFolderButton.setTextSize(15);
		newFolderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the dialog is dismissed, while the edit text still
				// has its window token.
				removeSoftKeyboard(folderEditText);
				FavFolder ff = new FavFolder(folderEditText.getText().toString(), folderEditText.getText().toString());
				favoritesManager.addFolder(ff);
				dialog.dismiss();
			}
		});
		Button cancelButton = (Button) dialog.findViewById(R.id.ButtonCancel);
		cancelButton.setTypeface(FontsManager.getBoldFont());
		cancelButton.setTextSize(15);
		if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
			cancelButton.setText("Annuler");
		else
			cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void removeSoftKeyboard(EditText input) {
		// Hides the soft keyboard for the window that holds the given field.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	/**
	 * Wires the two arrow buttons. Each step updates currentDate, hides the stop-notice line,
	 * starts the loading view, schedules the notice and schedule requests, and relabels the
	 * calendar; viewHandler ends the loading view when the schedule arrives.
	 */
	private void setupCalendar() {
		calendarNextButton = (Button) findViewById(R.id.calendarNextButton);
		calendarNextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At index 3 the next button opens the date picker instead of advancing, so this
				// button never moves dateIndex past 3.
				if (dateIndex == 3) {
					showDateTimePicker();
				} else {
					dateIndex++;
					// A later date is never in after-midnight mode; the back button restores the
					// flag only on returning to index 0.
					afterMidnight = false;
					calendarBackButton.setVisibility(View.VISIBLE);
					BusTab.startLoadingView();
					// A single-use scheduled executor runs the requests after 200 ms. The task
					// reads dateIndex when it runs, not when it is scheduled.
					ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
					// currentDate is set before the request, so a resume at this point reloads the
					// same date.
					currentDate = DateTimeUtils.dateToString(datesArray[dateIndex]);
					mipTextView.setVisibility(View.GONE);
					Runnable task = new Runnable() {
						@Override
						public void run() {
							hastinfo.getMessageForBusStop(currentBus, currentStop, DateTimeUtils.dateToString(datesArray[dateIndex]));
							hastinfo.getSchedule(currentBus, currentStop, DateTimeUtils.dateToString(datesArray[dateIndex]));
						}
					};
					worker.schedule(task, 200, TimeUnit.MILLISECONDS);
					// Its thread ends once the task has run.
					worker.shutdown();
					if (isNightService) {
						setCalendarDateForNightDate(datesArray[dateIndex]);
					} else {
						setCalendarDateForDate(datesArray[dateIndex]);
					}
				}
			}
		});
		calendarBackButton = (Button) findViewById(R.id.calendarBackButton);
		calendarBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dateIndex--;
				// Returning to index 0 restores afterMidnight when specialCase holds, hides the
				// back button, and shows the first-date label in the night or normal format.
				if (dateIndex == 0) {
					if (specialCase) {
						afterMidnight = true;
					}
					BusTab.startLoadingView();
					calendarBackButton.setVisibility(View.INVISIBLE);
					ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
					currentDate = DateTimeUtils.dateToString(datesArray[dateIndex]);
					mipTextView.setVisibility(View.GONE);
					Runnable task = new Runnable() {
						@Override
						public void run() {
							hastinfo.getMessageForBusStop(currentBus, currentStop, DateTimeUtils.dateToString(datesArray[dateIndex]));
							hastinfo.getSchedule(currentBus, currentStop, DateTimeUtils.dateToString(datesArray[dateIndex]));
						}
					};
					worker.schedule(task, 200, TimeUnit.MILLISECONDS);
					worker.shutdown();
					if (isNightService) {
						setCalendarDateForNightDate(datesArray[0]);
					} else {
						setCalendarDateForToday();
					}
					// Scrolls the list as it stands now; viewHandler scrolls again once the new
					// list arrives.
					scrollToNext();
				} else {
					// Any index above 0 is shown in normal mode, so afterMidnight is cleared here.
					afterMidnight = false;
					BusTab.startLoadingView();
					ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
					currentDate = DateTimeUtils.dateToString(datesArray[dateIndex]);
					mipTextView.setVisibility(View.GONE);
					Runnable task = new Runnable() {
						@Override
						public void run() {
							hastinfo.getMessageForBusStop(currentBus, currentStop, DateTimeUtils.dateToString(datesArray[dateIndex]));
							hastinfo.getSchedule(currentBus, currentStop, DateTimeUtils.dateToString(datesArray[dateIndex]));
						}
					};
					worker.schedule(task, 200, TimeUnit.MILLISECONDS);
					worker.shutdown();
					if (isNightService) {
						setCalendarDateForNightDate(datesArray[dateIndex]);
					} else {
						setCalendarDateForDate(datesArray[dateIndex]);
					}
				}
			}
		});
	}

	private void scrollToNext() {
		// Selects the row at TimeTable.firstNextPositionIndex, a static value read at call time.
		passageListView.setSelection(TimeTable.firstNextPositionIndex);
	}

	private void setCalendarDateForToday() {
		// Labels datesArray[0] in the normal format; night lines use setCalendarDateForNightDate
		// instead.
		calendarDateTextView.setText(DateTimeUtils.getReadableDateStringForDate(datesArray[0]));
	}

	private void setCalendarDateForDate(Date date) {
		calendarDateTextView.setText(DateTimeUtils.getReadableDateStringForDate(date));
	}

	private void setCalendarDateForNightDate(Date date) {
		// Uses DateTimeUtils' night-style readable string, which every path takes for night lines.
		calendarDateTextView.setText(DateTimeUtils.getReadableDateStringForNight(date));
	}

	/**
	 * Opens a date picker dialog whose start date ends up as datesArray[0]. Confirming either
	 * reloads today, rejects a date outside the schedule range with a toast, or reloads the picked
	 * date, each after a one-second delay.
	 */
	private void showDateTimePicker() {
		DateTimePicker.setStartDate(datesArray[dateIndex]);
		final Dialog mDateTimeDialog = new Dialog(BusStopTimeTableActivity.this.getParent());
		final RelativeLayout mDateTimeDialogView = (RelativeLayout) getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		final DateTimePicker mDateTimePicker = (DateTimePicker) mDateTimeDialogView.findViewById(R.id.DateTimePicker);
		DateTimePicker.setStartDate(datesArray[0]);
		boolean is24h = false;
		// Follows the system TIME_12_24 setting, and a missing value counts as 12-hour.
		String timeFormat = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
		if (timeFormat != null && timeFormat.equals("24")) {
			is24h = true;
		}
		LinearLayout viewSwitchButtonsLayout = (LinearLayout) mDateTimePicker.findViewById(R.id.ViewSwitchButtons);
		// Hides the view-switch buttons inside the picker.
		viewSwitchButtonsLayout.setVisibility(View.GONE);
		((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer year = mDateTimePicker.get(Calendar.YEAR);
				Integer month = mDateTimePicker.get(Calendar.MONTH);
				Integer day = mDateTimePicker.get(Calendar.DAY_OF_MONTH);
				// getSmartDateForToday is split on ';' into year, month and day. Calendar.MONTH
				// counts from 0, so the string's month is reduced by one: a month field of 3
				// matches a picker month of 2.
				final String[] currentDateVal = DateTimeUtils.getSmartDateForToday().split(";");
				if (year == Integer.parseInt(currentDateVal[0]) && month == Integer.parseInt(currentDateVal[1]) - 1 && day == Integer.parseInt(currentDateVal[2])) {
					mDateTimeDialog.dismiss();
					// Today is never the early-hours first date, which is yesterday.
					afterMidnight = false;
					final Date date = DateTimeUtils.getDate(year, month, day);
					currentDate = DateTimeUtils.dateToString(date);
					BusTab.startLoadingView();
					ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
					mipTextView.setVisibility(View.GONE);
					Runnable task = new Runnable() {
						public void run() {
							hastinfo.getMessageForBusStop(currentBus, currentStop, DateTimeUtils.dateToString(date));
							hastinfo.getSchedule(currentBus, currentStop, DateTimeUtils.dateToString(date));
						}
					};
					// One-second delay here, compared with 200 ms for the arrow buttons.
					worker.schedule(task, 1, TimeUnit.SECONDS);
					worker.shutdown();
					// Today is labelled in the night format for night lines or when specialCase
					// holds, and in the normal format otherwise.
					if (isNightService) {
						setCalendarDateForNightDate(date);
					} else if (specialCase == false) {
						setCalendarDateForDate(date);
					} else {
						setCalendarDateForNightDate(date);
					}
				} else if (DateTimeUtils.getDate(year, month, day).after(DateTimeUtils.convertStringToDate(CfgManager.SCHEDULES_LAST_DATE))) {
					if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
						Toast.makeText(BusStopTimeTableActivity.this.getParent(), "L'horaire pour cette date n'est pas disponible.", Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(BusStopTimeTableActivity.this.getParent(), "The schedule for this date is not available.", Toast.LENGTH_SHORT).show();

				} else if (DateTimeUtils.getDate(year, month, day).before(DateTimeUtils.getCurrentDate())) {
					if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
						Toast.makeText(BusStopTimeTableActivity.this.getParent(), "L'horaire pour cette date n'est pas disponible.", Toast.LENGTH_SHORT)
								.show();
					else
						Toast.makeText(BusStopTimeTableActivity.this.getParent(), "The schedule for this date is not available.", Toast.LENGTH_SHORT).show();
				} else {
					// The picker's full date and time are used for the comparisons below, while
					// the load itself uses only year, month and day.
					Date selectedDate = mDateTimePicker.getDateTime();
					// Selecting today's first date while specialCase holds brings back the
					// after-midnight view for it; any other date clears it.
					if (specialCase == true) {
						if (DateTimeUtils.dateToString(selectedDate).equalsIgnoreCase(DateTimeUtils.dateToString(datesArray[0]))) {
							afterMidnight = true;
						} else {
							afterMidnight = false;
						}
					}
					// If compareDates gives 3 against the last valid schedule date, or 2 against
					// the current date, nothing happens and the dialog stays open. Otherwise the
					// picked day is loaded the same way as today above.
					if (DateTimeUtils.compareDates(selectedDate, CfgManager.getLastValidDateForSchedules()) == 3
							|| DateTimeUtils.compareDates(selectedDate, DateTimeUtils.getCurrentDate()) == 2) {

					} else {
						mDateTimeDialog.dismiss();
						final Date date = DateTimeUtils.getDate(year, month, day);
						currentDate = DateTimeUtils.dateToString(date);
						BusTab.startLoadingView();
						ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
						mipTextView.setVisibility(View.GONE);
						Runnable task = new Runnable() {
							public void run() {
								hastinfo.getMessageForBusStop(currentBus, currentStop, DateTimeUtils.dateToString(date));
								hastinfo.getSchedule(currentBus, currentStop, DateTimeUtils.dateToString(date));
							}
						};
						worker.schedule(task, 1, TimeUnit.SECONDS);
						worker.shutdown();
						// Unlike the today branch, specialCase is not consulted here when choosing
						// the label.
						if (isNightService) {
							setCalendarDateForNightDate(date);
						} else {
							setCalendarDateForDate(date);
						}
					}
				}
			}
		});
		((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the picker without changing the date or loading anything.
				mDateTimeDialog.cancel();
			}
		});
		((Button) mDateTimeDialogView.findViewById(R.id.ResetDateTime)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the picker without closing it.
				mDateTimePicker.reset();
			}
		});
		((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog)).setTypeface(FontsManager.getBoldFont());
		((Button) mDateTimeDialogView.findViewById(R.id.SetDateTime)).setTypeface(FontsManager.getBoldFont());
		if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
			((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog)).setText("Annuler");
		else
			((Button) mDateTimeDialogView.findViewById(R.id.CancelDialog)).setText("Cancel");
		mDateTimePicker.setIs24HourView(is24h);
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);
		mDateTimeDialog.show();
	}

	// onPause
	// =========================================================================================
	@Override
	public void onPause() {
		super.onPause();
	}

	// onResume
	// =========================================================================================
	@Override
	public void onResume() {
		// onResume runs after onCreate on first start, so currentDate is already set here. The
		// stop notice is requested on a plain thread and the schedule through an executor 100 ms
		// later; both answers reach the views through viewHandler.
		super.onResume();
		// Hidden first so a notice from an earlier load does not stay on screen while the new one
		// is fetched.
		mipTextView.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				hastinfo.getMessageForBusStop(currentBus, currentStop, currentDate);
			}
		}).start();
		busDirectionTextView.setText(currentBus.getDirectionText(CfgManager.LOCALE));
		// Reloads the favorites inventory on each resume, before the favorite dialogs read folder
		// names from it.
		favoritesManager.initInventory();
		ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
		Runnable task = new Runnable() {
			public void run() {
				hastinfo.getSchedule(currentBus, currentStop, currentDate);
			}
		};
		worker.schedule(task, 100, TimeUnit.MILLISECONDS);
		worker.shutdown();
	}

	// onRestart
	// =======================================================================================
	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The menu comes from bus_menu; only optionBTN is handled below.
		inflater.inflate(R.menu.bus_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.optionBTN:
			// Opens the configuration view through MainView and consumes the selection.
			MainView.showConfigurationView();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// PassageListAdapter Class
	// ==================================================================================
	private class PassageListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return passageList.size();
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
			// Each call inflates a new row and ignores convertView, then hands the Passage at that
			// position to PassageView.init for drawing.
			View row = getLayoutInflater().inflate(R.layout.passage_row, parent, false);
			PassageView prl = (PassageView) row.findViewById(R.id.prl);
			prl.init(passageList.get(position));
			return row;
		}
	}

	@Override
	public void run() {

	}
}
