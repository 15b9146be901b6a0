/*
 * Hosts the app's five-tab main screen and manages the schedule data package on external storage.
 * onCreate builds the bus, metro, favourites, planner and information tabs, adds long-press resets
 * through frameUp, then calls initUpdateSevice, which either preloads the data readers or asks the
 * user to download the package. Downloading runs showDownloadDialog, then showDownloadDataDialog,
 * then the DownloadFile task, which fetches a zip, unpacks it beside itself, deletes it and runs
 * preLoadFiles on a new thread. onResume reloads any empty reader and calls checkForUpdate, which
 * may raise showUpdateDialog. The static fields staticTabHost, mainView and app let other screens
 * switch tabs, start activities and open dialogs through the static helpers.
 */
package com.elvatix.stm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elvatix.analytics.Analytics;
import com.elvatix.config.CfgManager;
import com.elvatix.favorites.FavoritesManager;
import com.elvatix.favorites.TripFav;
import com.elvatix.metro.MetroAlertManager;
import com.elvatix.proximity.SubwayProximity;
import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitfiles.HolidayListReader;
import com.elvatix.transitfiles.MetroListReader;
import com.elvatix.transitfiles.StopListReader;
import com.elvatix.utils.DateTimeUtils;
import com.elvatix.utils.FontsManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Deprecation warnings are suppressed because TabActivity, ProgressDialog and
 * Resources.getDrawable(int) are deprecated platform APIs used throughout.
 */
@SuppressWarnings("deprecation")
public class MainView extends TabActivity {
	
    /**
     * 32768 bytes, the size of the copy buffer that unZipPackage reuses for every zip entry.
     */
    private static final int CHUNK_SIZE = 32768;
    
	/**
	 * Only unZipPackage reads into this buffer, so it is touched only from the DownloadFile worker
	 * thread.
	 */
	private byte[] fileIoBuffer = new byte[CHUNK_SIZE];

	private TabHost tabHost;

	/**
	 * Assigned in onCreate once all five tabs are added; onSaveInstanceState, updateForLocale and
	 * every static navigation helper dereference it, so they must not run before onCreate has
	 * finished.
	 */
	public static TabHost staticTabHost;

	private TabWidget tw;

	/**
	 * Reassigned on every onResume; closeApplication uses it as the context of its dialog.
	 */
	public static MainView app;

	/**
	 * Set to true only at the end of preLoadFiles and never cleared here.
	 */
	public static boolean appReady = false;

	/**
	 * Starts true, so onResume's reload block runs from the very first resume; preLoadFiles sets
	 * it true again.
	 */
	private static boolean loaded = true;

	/**
	 * Set just before opening the system settings from the offline dialog, so the next onResume
	 * clears it and shows the download prompt again.
	 */
	private boolean onResumeFromSystemConfig = false;

	/**
	 * True while a download is running; showUpdateDialog does nothing while it is set.
	 */
	public boolean onUpdate = false;

	/**
	 * checkForUpdate only prompts while this is false; it is cleared when a download ends or
	 * fails, and when the user declines the download prompt while a database is present.
	 */
	private boolean onUpdt = false;

	/**
	 * The most recent prompt; showUpdateDialog dismisses it before building a new one, and the
	 * offline dialog's OK button dismisses it.
	 */
	private AlertDialog alert;

	/**
	 * Created in showDownloadDataDialog; DownloadFile updates and dismisses it while the download
	 * and unpacking run.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Set in frameUp; showConfigurationView and showGoogleMaps use it to start activities.
	 */
	private static MainView mainView;

	/**
	 * Built while the activity is constructed, so it is bound to the main thread's looper; any
	 * message sent to it opens the update prompt there.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showUpdateDialog();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle toSave) {
		super.onSaveInstanceState(toSave);
		// Stores the tag of the open tab under the key "currentTab"; it reads staticTabHost, so
		// onCreate must already have run.
		toSave.putString("currentTab", staticTabHost.getCurrentTabTag());
	}

	/**
	 * Runs on every return to the screen: it sets the fonts again, finishes a round trip to the
	 * network settings, reloads the data readers and checks whether the schedules are out of date.
	 */
	public void onResume() {
		super.onResume();

		Analytics.TriggerAction(Analytics.AnalyticsAction.UTILISATION, "");

		FontsManager.setCustomRegularFont(Typeface.createFromAsset(getAssets(), "fonts/STMMontrealRegular.otf"));

		FontsManager.setCustomBoldFont(Typeface.createFromAsset(getAssets(), "fonts/STMMontrealBold.otf"));

		// Coming back from the network settings reached through the offline dialog: the flag is
		// cleared first so that the prompt shows only once.
		if (onResumeFromSystemConfig) {
			onResumeFromSystemConfig = false;
			showDownloadDialog();
		}

		// The non-short-circuit | still evaluates every operand; the size checks sit in else
		// branches, so they only run once every reference has been found non-null.
		if (loaded) {

			if (StopListReader.stopHashMap == null | StopListReader.stopList == null) {
				new StopListReader();
			} else if (StopListReader.stopHashMap.size() == 0 | StopListReader.stopList.size() == 0) {
				new StopListReader();
			}

			if (BusListReader.dayBusList == null | BusListReader.nightBusList==null|BusListReader.busHashMap == null) {
				new BusListReader();
			} else if (BusListReader.dayBusList.size() == 0 |BusListReader.nightBusList.size()==0 | BusListReader.busHashMap.size() == 0) {
				new BusListReader();
			}

			// Configuration, favourites, holidays and metro data are rebuilt on every resume,
			// unlike the stop and bus readers, which are rebuilt only when null or empty.
			CfgManager.loadBundleConfig();
		
			new FavoritesManager();

			new HolidayListReader();
			
			new MetroListReader();

			// Runs after loadBundleConfig, so the version and last-valid-date values it compares
			// are current.
			checkForUpdate();
		}
		
		app=MainView.this;
		// Cleared here; showConfigurationView sets it just before opening the configuration
		// screen.
		MetroTabGroupActivity.fromConfig = false;
		
	}

	/**
	 * Depth-first: children are deleted before their directory, because File.delete fails on a
	 * directory that is not empty. If listFiles hits an I/O error and returns null, the loop
	 * throws, and the caller in onCreate discards that exception.
	 */
	void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);
		}
		fileOrDirectory.delete();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Controlling that configuration file has been copied properly
		File stmDir = new File(Environment.getExternalStorageDirectory().toString() + "/stm");
		// An existing stm directory that has no csum.cfg is wiped entirely before
		// initConfiguration runs.
		if(stmDir.exists() && stmDir.isDirectory()) {
			File csumCfgFile = new File(Environment.getExternalStorageDirectory().toString() + "/stm/csum.cfg");
			if(!csumCfgFile.exists()) {
				// Delete STM directory, ignoring any failure
				try {
					deleteRecursive(new File(Environment.getExternalStorageDirectory().toString() + "/stm"));
				} catch (Exception e) {}
			}
		}

		CfgManager cm = new CfgManager();
		cm.initConfiguration();
		
		// Tracking started here is stopped in onDestroy.
		Analytics.InitTrackingService(MainView.this);

		if (savedInstanceState != null) {
			// tabTag is null at this point, so the restore path always falls to the else branch
			// below.
			String tabTag = null;
			if (tabTag != null) {
				try {
					tabHost.setCurrentTabByTag(tabTag);
				} catch (Exception e) {
					e.printStackTrace();
					tabHost.setCurrentTab(2);
				}
			} else {
					// Same tab construction as the fresh-start branch below, with one extra step
					// that removes the older stops database.
					setContentView(R.layout.main);
	
					FontsManager.setCustomRegularFont(Typeface.createFromAsset(getAssets(), "fonts/STMMontrealRegular.otf"));
		
					FontsManager.setCustomBoldFont(Typeface.createFromAsset(getAssets(), "fonts/STMMontrealBold.otf"));

					// Subway proximity init
					SubwayProximity.putData();
					
					// Prepare metro alerts
					new MetroAlertManager(this);
			
					// Destroy old database if necessary
					File oldDbFile = new File(Environment.getExternalStorageDirectory().toString() + "/stm/stm/"
							+ "stops_and.db");
					// Deletes stops_and.db under /stm/stm if it is there; a failure is only
					// printed.
					if (oldDbFile.exists()) {
						try {
							oldDbFile.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Resources res = getResources();
					// Tabs are added in a fixed order, bus 0, metro 1, favourites 2, planner 3,
					// information 4, and frameUp, updateForLocale and the static helpers address
					// them by these indexes.
					tabHost = getTabHost();
					View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(),
							false);
					Intent intent = new Intent().setClass(this, BusTab.class);
					TabSpec spec = tabHost.newTabSpec("bus").setIndicator("BUS", res.getDrawable(R.drawable.ic_tab_bus))
							.setContent(intent);
					TextView title = (TextView) tabIndicator.findViewById(R.id.title);
					title.setText("BUS");
					title.setTypeface(FontsManager.getRegularFont());
					ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
					icon.setImageDrawable(getResources().getDrawable(R.drawable.nav_bus));
					// The custom inflated indicator replaces the label-and-icon indicator set on
					// the spec just above; only the tag and the content intent of that call remain
					// in effect.
					spec.setIndicator(tabIndicator);
					tabHost.addTab(spec);
		
					tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
					title = (TextView) tabIndicator.findViewById(R.id.title);
					title.setText("MÉTRO");
					title.setTypeface(FontsManager.getRegularFont());
					icon = (ImageView) tabIndicator.findViewById(R.id.icon);
					icon.setImageDrawable(getResources().getDrawable(R.drawable.nav_metro));
					intent = new Intent().setClass(this, MetroTab.class);
					spec = tabHost.newTabSpec("metro").setIndicator("MÉTRO", res.getDrawable(R.drawable.ic_tab_metro))
							.setContent(intent);
					spec.setIndicator(tabIndicator);
					tabHost.addTab(spec);
		
					tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
					title = (TextView) tabIndicator.findViewById(R.id.title);
					title.setText("FAVORIS");
					title.setTypeface(FontsManager.getRegularFont());
					icon = (ImageView) tabIndicator.findViewById(R.id.icon);
					icon.setImageDrawable(getResources().getDrawable(R.drawable.nav_favoris));
					intent = new Intent().setClass(this, FavoritesMainActivity.class);
					spec = tabHost.newTabSpec("favoris")
							.setIndicator("FAVORIS", res.getDrawable(R.drawable.ic_tab_favorites)).setContent(intent);
		
					spec.setIndicator(tabIndicator);
					tabHost.addTab(spec);
		
					tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
					title = (TextView) tabIndicator.findViewById(R.id.title);
					title.setText("PLANIFICATEUR");
					title.setTypeface(FontsManager.getRegularFont());
					icon = (ImageView) tabIndicator.findViewById(R.id.icon);
					icon.setImageDrawable(getResources().getDrawable(R.drawable.nav_planificateur));
					intent = new Intent().setClass(this, MapTab.class);
					spec = tabHost.newTabSpec("map")
							.setIndicator("PLANIFICATEUR", res.getDrawable(R.drawable.ic_tab_map)).setContent(intent);
					spec.setIndicator(tabIndicator);
					tabHost.addTab(spec);
		
					tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
					title = (TextView) tabIndicator.findViewById(R.id.title);
					title.setText("INFORMATIONS");
					title.setTypeface(FontsManager.getRegularFont());
					icon = (ImageView) tabIndicator.findViewById(R.id.icon);
					icon.setImageDrawable(getResources().getDrawable(R.drawable.nav_information));
					intent = new Intent().setClass(this, InformationsTab.class);
					spec = tabHost.newTabSpec("info").setIndicator("INFORMATIONS", res.getDrawable(R.drawable.ic_tab_info))
							.setContent(intent);
		
					spec.setIndicator(tabIndicator);
					tabHost.addTab(spec);
		
					tw = getTabWidget();
		
					tabHost.setOnTabChangedListener(new OnTabChangeListener() {
		
						@Override
						public void onTabChanged(String tabId) {
						}
					});
		
					// Opens the bus tab first.
					tabHost.setCurrentTab(0);
		
					// Must be assigned before frameUp, which reads the static field rather than
					// its own parameter.
					staticTabHost = tabHost;
					tabHost.getCurrentView().setVisibility(View.VISIBLE);
					
					frameUp(tabHost);	

				// Decides whether the schedules must be downloaded before the app can be used.
				initUpdateSevice();

			}
		} else {

			// Fresh start: builds the same five tabs in the same order and wires them the same way
			// as the restore path.
			setContentView(R.layout.main);

			FontsManager.setCustomRegularFont(Typeface.createFromAsset(getAssets(), "fonts/STMMontrealRegular.otf"));

			FontsManager.setCustomBoldFont(Typeface.createFromAsset(getAssets(), "fonts/STMMontrealBold.otf"));

			// Subway proximity init
			SubwayProximity.putData();
			
			// Prepare metro alerts
			new MetroAlertManager(this);
	
			Resources res = getResources();
			tabHost = getTabHost();
			View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			Intent intent = new Intent().setClass(this, BusTab.class);
			TabSpec spec = tabHost.newTabSpec("bus").setIndicator("BUS", res.getDrawable(R.drawable.ic_tab_bus))
					.setContent(intent);
			TextView title = (TextView) tabIndicator.findViewById(R.id.title);
			title.setText("BUS");
			title.setTypeface(FontsManager.getRegularFont());
			ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.nav_bus));
			spec.setIndicator(tabIndicator);
			tabHost.addTab(spec);

			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			title = (TextView) tabIndicator.findViewById(R.id.title);
			title.setText("MÉTRO");
			title.setTypeface(FontsManager.getRegularFont());
			icon = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.nav_metro));
			intent = new Intent().setClass(this, MetroTab.class);
			spec = tabHost.newTabSpec("metro").setIndicator("MÉTRO", res.getDrawable(R.drawable.ic_tab_metro))
					.setContent(intent);
			spec.setIndicator(tabIndicator);
			tabHost.addTab(spec);

			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			title = (TextView) tabIndicator.findViewById(R.id.title);
			title.setText("FAVORIS");
			title.setTypeface(FontsManager.getRegularFont());
			icon = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.nav_favoris));
			intent = new Intent().setClass(this, FavoritesMainActivity.class);
			spec = tabHost.newTabSpec("favoris").setIndicator("FAVORIS", res.getDrawable(R.drawable.ic_tab_favorites))
					.setContent(intent);

			spec.setIndicator(tabIndicator);
			tabHost.addTab(spec);

			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			title = (TextView) tabIndicator.findViewById(R.id.title);
			title.setText("PLANIFICATEUR");
			title.setTypeface(FontsManager.getRegularFont());
			icon = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.nav_planificateur));
			intent = new Intent().setClass(this, MapTab.class);
			spec = tabHost.newTabSpec("map").setIndicator("PLANIFICATEUR", res.getDrawable(R.drawable.ic_tab_map))
					.setContent(intent);
			spec.setIndicator(tabIndicator);
			tabHost.addTab(spec);

			tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
			title = (TextView) tabIndicator.findViewById(R.id.title);
			title.setText("INFORMATIONS");
			title.setTypeface(FontsManager.getRegularFont());
			icon = (ImageView) tabIndicator.findViewById(R.id.icon);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.nav_information));
			intent = new Intent().setClass(this, InformationsTab.class);
			spec = tabHost.newTabSpec("info").setIndicator("INFORMATIONS", res.getDrawable(R.drawable.ic_tab_info))
					.setContent(intent);

			spec.setIndicator(tabIndicator);
			tabHost.addTab(spec);

			tw = getTabWidget();

			tabHost.setOnTabChangedListener(new OnTabChangeListener() {

				@Override
				public void onTabChanged(String tabId) {
				}
			});

			tabHost.setCurrentTab(0);

			// Published before frameUp, whose tab lookups go through this static field.
			staticTabHost = tabHost;
			tabHost.getCurrentView().setVisibility(View.VISIBLE);
			
			frameUp(tabHost);

			initUpdateSevice();

		}

	}

	/**
	 * Preloads the readers when schedules.db exists; otherwise it makes sure the stm folder exists
	 * and shows the mandatory download prompt.
	 */
	private void initUpdateSevice() {

		Boolean dbExist = databaseExist(); // check if schedules.db exists

		if (dbExist) {

			// Here preLoadFiles runs on the main thread, but after a download it runs on a worker
			// thread; its runOnUiThread call works from either.
			preLoadFiles();

		} else {

			// create stm folder if not exist
			try {
				// Any failure while creating the folder is ignored, and the prompt is shown
				// anyway.
				File theDir = new File(Environment.getExternalStorageDirectory().toString() + "/stm");
				if (!theDir.exists())
					theDir.mkdir();
			} catch (Exception e) {
			}

			showDownloadDialog();

		}
	}

	/**
	 * Asks whether to download newer schedules; it is skipped while onUpdate is true, so it never
	 * interrupts a running download.
	 */
	private void showUpdateDialog() {

		if (!onUpdate) {

			try {
				// On the first call alert is still null; the resulting exception is caught and
				// printed.
				alert.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			String dialogTitle = "";
			String dialogMessage = "";
			String dialogPositiveButton = "";
			String dialogNegativeButton = "";

			// Any locale other than "fr", in any letter case, gets the English texts.
			if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
				dialogTitle = "Une mise à jour des horaires est disponible.";
				dialogMessage = "Voulez-vous la télécharger maintenant";
				dialogPositiveButton = "Oui";
				dialogNegativeButton = "Non";

			} else {
				dialogTitle = "Updated schedules are available";
				dialogMessage = "Do you want to download now";
				dialogPositiveButton = "Yes";
				dialogNegativeButton = "No";

			}

			// dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(MainView.this);

			builder.setTitle(dialogTitle);

			// Not cancelable, so the user must choose one of the two buttons.
			builder.setMessage(dialogMessage).setCancelable(false)
					.setPositiveButton(dialogPositiveButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();

							// make sure online
							showDownloadDataDialog();

						}
					}).setNegativeButton(dialogNegativeButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Declining while schedules.db is missing ends the process with
							// System.exit; with a database present the prompt just closes.
							if(!databaseExist()) {
							System.exit(0);
							}

						}
					});
			alert = builder.create();
			alert.show();

		}
	}

	/**
	 * The mandatory download prompt, used at first launch, after a failed download and after
	 * returning from the network settings.
	 */
	private void showDownloadDialog() {

		String dialogMessage = "";
		String dialogPositiveButton = "";
		String dialogNegativeButton = "";

		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			dialogMessage = "Vous devez télécharger les horaires pour continuer.";
			dialogPositiveButton = "OK";
			dialogNegativeButton = "PAS MAINTENANT";
		} else {
			dialogMessage = "You must download the schedules to continue.";
			dialogPositiveButton = "OK";
			dialogNegativeButton = "NOT NOW";
		}

		// dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(MainView.this);

		builder.setMessage(dialogMessage).setCancelable(false)
				.setPositiveButton(dialogPositiveButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();

						// make sure online
						showDownloadDataDialog();

					}
				}).setNegativeButton(dialogNegativeButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Declining with no database ends the process; with one present it clears
						// onUpdt, so checkForUpdate may prompt again on the next resume.
						if(!databaseExist()) {
						System.exit(0);
						} else {
							onUpdt = false;
						}


					}
				});
		alert = builder.create();
		alert.show();

	}

	/**
	 * Starts the download when a network is active; otherwise it explains that a connection is
	 * needed and sends the user to the phone's settings.
	 */
	private void showDownloadDataDialog() {

		if (isOnline()) {

			String title = "";
			String message = "";
			if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
				title = "Téléchargement en cours";
				message = "Veuillez patienter, l'opération peut prendre quelques minutes.";
			} else {
				title = "Download in progress";
				message = "Please wait, it may take a few minutes.";
			}

			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(title);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(false);
			// The bar runs from 0 to 100, matching the percentage DownloadFile computes from the
			// downloaded byte count.
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			DownloadFile downloadFile = new DownloadFile();
			// Set before the task starts, so an update prompt raised meanwhile is suppressed.
			onUpdate = true;
			// Create an AsyncTask to download file
			downloadFile.execute("http://www.transit-mobile.example/stm-otrm/extras/stm.zip");
			progressDialog.show();

		} else {

			String message = "";
			if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
				message = "Vous devez être connecté à internet pour continuer.";
			} else {
				message = "You must be connected to the internet to continue.";

			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					// alert holds this same dialog, because it is assigned just below before the
					// dialog is shown.
					alert.dismiss();

					// Explicit component for the phone's settings screen; onResumeFromSystemConfig
					// makes the return trip show the download prompt again.
					Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
					ComponentName cName = new ComponentName("com.android.phone", "com.android.phone.Settings");
					intent.setComponent(cName);

					onResumeFromSystemConfig = true;
					MainView.this.startActivity(intent);

				}
			});
			alert = builder.create();
			alert.show();
		}

	}

	/**
	 * The database counts as present when /stm/stm/schedules.db exists on external storage; its
	 * contents are not checked.
	 */
	private boolean databaseExist() {
		boolean exist = false;
		File file = new File(Environment.getExternalStorageDirectory().toString() + "/stm/stm/" + "schedules.db");
		if (file.exists()) {
			exist = true;
		}

		return exist;
	}

	private boolean isOnline() {

		boolean online = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active; the resulting
			// NullPointerException is caught and the method returns false.
			online = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		} catch (NullPointerException e) {
		}

		return online;
	}

	/**
	 * A long press on the bus, metro or information tab pops that tab back to its main activity
	 * and reinitializes it, and the favourites tab is only reinitialized; the planner tab at index
	 * 3 gets no handler. Each listener returns true, so the long press is consumed.
	 */
	private void frameUp(TabHost tabHost) {
		
		// getChildAt indexes follow the addTab order in onCreate, and the cast relies on the
		// tab_indicator layout having a RelativeLayout as its root.
		RelativeLayout relLayout = (RelativeLayout) staticTabHost.getTabWidget().getChildAt(0);
		
		relLayout.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
			
				BusTab.popToActivity("BusMainActivity");
				
				BusTab.reInit();
				
				return true;
			}
			
		});



		RelativeLayout relLayout1 = (RelativeLayout) staticTabHost.getTabWidget().getChildAt(1);
		
		relLayout1.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				
				MetroTab.popToActivity("MetroMainActivity");
				
				MetroTab.reInit();
				
				return true;
			}
			
		});



		RelativeLayout relLayout2 = (RelativeLayout) staticTabHost.getTabWidget().getChildAt(2);
		
		relLayout2.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				
				FavoritesMainActivity.reInit();
				
				return true;
			}
			
		});

		RelativeLayout relLayout4 = (RelativeLayout) staticTabHost.getTabWidget().getChildAt(4);
		
		relLayout4.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				
				InformationsTab.popToActivity("InfoMainActivity");
				
				InformationsTab.reInit();
				
				return true;
			}
			
		});
		
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
		}
		
		// Set here, so showConfigurationView and showGoogleMaps work only once onCreate has built
		// the tabs.
		mainView = MainView.this;

		// Applies the configured language to the tab labels.
		updateForLocale(CfgManager.LOCALE);

	}
	
	/**
	 * A null locale is treated as French. Only tabs 2 to 4 are relabelled, because the bus and
	 * metro labels are the same in both languages. Child 1 of each indicator is cast to TextView,
	 * which depends on the child order in the tab_indicator layout.
	 */
	public static void updateForLocale(String locale) {
		if(locale == null) {
			locale = "fr";
		}
		
		if(locale.equalsIgnoreCase("fr")) {
			RelativeLayout relLayout2 = (RelativeLayout) staticTabHost.getTabWidget().getChildAt(2);
			
			((TextView)relLayout2.getChildAt(1)).setText("FAVORIS");

			RelativeLayout relLayout3 = (RelativeLayout) staticTabHost.getTabWidget().getChildAt(3);

			((TextView)relLayout3.getChildAt(1)).setText("PLANIFICATEUR");
			
			RelativeLayout relLayout4 = (RelativeLayout) staticTabHost.getTabWidget().getChildAt(4);
			
			((TextView)relLayout4.getChildAt(1)).setText("INFORMATIONS");
			
		} else {
			RelativeLayout relLayout2 = (RelativeLayout) staticTabHost.getTabWidget().getChildAt(2);
			
			((TextView)relLayout2.getChildAt(1)).setText("FAVORITES");

			RelativeLayout relLayout3 = (RelativeLayout) staticTabHost.getTabWidget().getChildAt(3);

			((TextView)relLayout3.getChildAt(1)).setText("TRIP PLANNER");
			
			RelativeLayout relLayout4 = (RelativeLayout) staticTabHost.getTabWidget().getChildAt(4);
			
			((TextView)relLayout4.getChildAt(1)).setText("INFORMATION");
			
			
		}		
	}

	/**
	 * Each navigation helper first pops the target tab's stack to its main activity, so the new
	 * view opens on top of the root screen, then selects the tab by its fixed index.
	 */
	public static void viewForFavoriteBus(String busId) {
		BusTab.popToActivity("BusMainActivity");
		BusTab.startBusStopView(busId);
		staticTabHost.setCurrentTab(0);

	}

	public static void viewForFavoriteBusStop(String busNumber, String busDirection, String stopId) {
		BusTab.popToActivity("BusMainActivity");
		BusTab.startBusForStopView(busNumber, busDirection, stopId);
		staticTabHost.setCurrentTab(0);

	}

	public static void viewForFavoriteMetroStation(String metroLineId, String metroStationId, String metroStationName) {
		MetroTab.popToActivity("MetroMainActivity");
		// Here the metro tab is selected before the station view is started, while the bus helpers
		// start their view first and select tab 0 afterwards.
		staticTabHost.setCurrentTab(1);
		MetroTab.startMetroStationView(metroLineId, metroStationId, metroStationName);

	}

	public static void viewforMapBusStop(String stopId) {
		BusTab.popToActivity("BusMainActivity");
		BusTab.startBusForStopView(stopId);
		staticTabHost.setCurrentTab(0);
	}

	public static void viewForBusTransfert(String busNumber, String busName, String busDirection) {
		BusTab.popToActivity("BusMainActivity");
		BusTab.startStopForBusView(busNumber, busName, busDirection);
		staticTabHost.setCurrentTab(0);

	}

	/**
	 * Opens the stop in the planner tab at index 3.
	 */
	public static void viewMapForStop(String stopId) {
		MapTab.popToActivity("MapMainActivity");
		staticTabHost.setCurrentTab(3);
		MapTab.startBusForStopView(stopId);
	}

	/**
	 * fromConfig stays true until the next onResume clears it.
	 */
	public static void showConfigurationView() {

		Intent intent = new Intent(mainView, ConfigurationActivity.class);
		MetroTabGroupActivity.fromConfig=true;
		mainView.startActivity(intent);

	}

	public static void showGoogleMaps(String currentPosition) {

		// Builds a geo: URI with zoom level 20; currentPosition must already have the
		// "latitude,longitude" form the geo scheme expects.
		Intent googleMapsIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + currentPosition
				+ "?z=20"));
		mainView.startActivity(googleMapsIntent);
	}

	public static void viewForFavoriteTrip(TripFav tf) {

		// The trip is handed over before the tab is selected and its stack popped back to
		// MapMainActivity.
		MapMainActivity.setFavoriteTrip(tf);
		staticTabHost.setCurrentTab(3);
		MapTab.popToActivity("MapMainActivity");

	}

	/**
	 * Downloads the package and unpacks it entirely inside doInBackground; it always returns null
	 * and has no onPostExecute, so all cleanup happens on the worker thread or through
	 * runOnUiThread.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		/**
		 * External storage root with a trailing slash; the zip is written there as stm.zip, and
		 * its entries are unpacked relative to the same directory.
		 */
		private String filePath = Environment.getExternalStorageDirectory().toString() + "/";
		private String fileName = "stm.zip";

		@Override
		protected String doInBackground(String... sUrl) {

			try {

				URL url = new URL(sUrl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// this will be useful so that you can show a tipical 0-100% progress bar
				int lenghtOfFile = conexion.getContentLength();

				// down this file; the streams close on every path
				try (InputStream input = new BufferedInputStream(url.openStream());
						OutputStream output = new FileOutputStream(filePath + fileName)) {

					// Reads in 1 KB blocks and moves the bar after each block.
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						progressDialog.setProgress((int) (total * 100 / lenghtOfFile));
						output.write(data, 0, count);
					}

					// flushing output
					output.flush();
				}

				// Runs only after try-with-resources has closed both streams, so the whole zip is
				// on disk before it is opened.
				unZipPackage();

			} catch (Exception e) {
				// Any failure during the download clears both flags, removes the progress dialog
				// and shows the download prompt again; the prompt is built on the main thread
				// through runOnUiThread.
				onUpdate = false;
				onUpdt = false;

				// The download failed: the progress goes and the question comes back.
				progressDialog.dismiss();
				runOnUiThread(new Runnable() {
					public void run() {
						showDownloadDialog();
					}
				});
			}

			return null;
		}

		/**
		 * Extracts each entry under filePath, replacing files that already exist. Its own I/O
		 * errors are logged here rather than rethrown, so doInBackground's catch block does not
		 * run for them and the download prompt does not come back.
		 */
		private void unZipPackage() throws IOException {

			ZipInputStream in = null;
			FileOutputStream os = null;

		      try {

		        in = new ZipInputStream(new FileInputStream(this.filePath + this.fileName));

		        ZipEntry entrada;

		        // Recorre cada entrada del paquete
		        while ((entrada = in.getNextEntry()) != null) {
		          String nombreEntrada = entrada.getName();

		          // Saltar entradas que quedarian fuera del directorio destino
		          if (!new File(this.filePath, nombreEntrada).getCanonicalPath()
		              .startsWith(new File(this.filePath).getCanonicalPath() + File.separator)) {
		            continue;
		          }

		          if (entrada.isDirectory()) {
		            // Crear el directorio si no existe
		            File carpeta = new File(this.filePath, nombreEntrada);
		            carpeta.mkdirs();
		          } else {
		            // Parent directories are created only for directory entries, so a file whose
		            // folder entry has not appeared before it makes FileOutputStream throw
		            // FileNotFoundException, which stops the extraction.
		            File f = new File(this.filePath, nombreEntrada);

		            // Erase if file exists
		            if (f.exists())
		              f.delete();

		            os = new FileOutputStream(f);

		            // Copiar fichero a ruta local
		            int byteCount;

		            // ZipInputStream.read returns -1 at the end of the current entry, not at the
		            // end of the archive, so each loop copies exactly one file.
		            while ((byteCount = in.read(fileIoBuffer)) != -1) {
		              // Escribir el byte de bloque
		              os.write(fileIoBuffer, 0, byteCount);
		            }

		            // Cerrar el fichero actual
		            os.close();

		          }

		        }

		      } catch (FileNotFoundException e) {

		    	  // Extraction failed: both flags are cleared and the error is logged, and the
		    	  // finally block still runs.
		    	  onUpdate = false;
					onUpdt = false;

					Log.v("unzip",e.getMessage());
		      } catch (IOException e) {

		    	  onUpdate = false;
					onUpdt = false;

					Log.v("unzip",e.getMessage());
		      } finally {


		        // Cerrar streams
		        if (in != null)
		          in.close();
		        if (os != null)
		          os.close();

		        // Borramos los ficheros comprimidos
		        File f = new File(this.filePath + this.fileName);
		        // The zip is deleted whether or not the extraction succeeded.
		        boolean fichDel = f.delete();

		        // The condition holds whichever way the delete went, so preloading and closing the
		        // progress dialog follow every extraction attempt.
		        if (!fichDel | fichDel) {

		        	// preLoadFiles gets a thread of its own, so reading the data files does not
		        	// hold up this task's thread.
		        	Thread thread = new Thread(new Runnable() {
						  @Override
						  public void run() {
							  preLoadFiles();
						  } 
						});
						thread.start();

      				progressDialog.dismiss();
		        }

				// Cleared after the preload thread has been started, without waiting for it to
				// finish.
				onUpdate = false;
				onUpdt = false;


		      }

		    }
		}

	/**
	 * Reloads the bundle config, asks for an update if the database version is too old, then
	 * rebuilds favourites and every data reader. It can run on the main thread or a worker thread,
	 * which is why the prompt goes through runOnUiThread.
	 */
	private void preLoadFiles() {

		CfgManager.loadBundleConfig();

		try{

			// A null or non-numeric DATABASE_VERSION makes Double.valueOf throw; the empty catch
			// skips the version check, and loading still goes ahead.
			if(Double.valueOf(CfgManager.DATABASE_VERSION) < 2018.3) {
				// This runs on a worker thread; the dialog is built on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						showUpdateDialog();
					}
				});
			} 
		} catch(Exception e) {

		}
	
		new FavoritesManager();

		new StopListReader();
		new HolidayListReader();
		new BusListReader();
		new MetroListReader();


		// Marks loading as done only after every reader has been built.
		loaded = true;
		appReady = true;
	}

	/**
	 * Prompts for an update when the database version is below 2018.3, or otherwise when today's
	 * date is past the database's last valid date, in both cases only while onUpdt is false. Parse
	 * failures are printed and no prompt appears.
	 */
	private void checkForUpdate() {

		try {
			if(Double.valueOf(CfgManager.DATABASE_VERSION) < 2018.3) {
				if(!onUpdt) {
					showUpdateDialog();
				}
			} else {
				int lastday_in_database = CfgManager.DATABASE_LAST_VALID_DATE;

				// Both dates are compared as plain integers, which orders them correctly only when
				// DateTimeUtils and the config use the same most-significant-first digit layout.
				int currentDate = Integer.parseInt(DateTimeUtils.currentDateToString());

				if (currentDate > lastday_in_database && !onUpdt) {
					showUpdateDialog();
				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Shows the exit confirmation with app as context, so onResume must have run at least once.
	 * Confirm kills the process, while Cancel, or the back key since the dialog is cancelable,
	 * only closes the dialog.
	 */
	public static void closeApplication() {

		final Dialog dialog = new Dialog(app);

		String title = "";
		String message = "";
		String confirmText = "";
		String cancelText = "";

		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			title = "Quitter l'application";
			message = "Êtes-vous certain de vouloir quitter l'application?";
			confirmText = "Oui";
			cancelText = "Non";
		} else {
			title = "Close application";
			message = "Are you sure you want to exit the application?";
			confirmText = "Yes";
			cancelText = "No";
		}

		// requestWindowFeature has to come before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.closedialog);

		TextView dialogMessageTitle = (TextView) dialog.findViewById(R.id.title);
		dialogMessageTitle.setTextSize(17);
		dialogMessageTitle.setTypeface(FontsManager.getBoldFont());
		dialogMessageTitle.setPadding(4, 5, 4, 5);
		dialogMessageTitle.setText(title);

		TextView dialogMessage = (TextView) dialog.findViewById(R.id.message);
		dialogMessage.setTextSize(15);
		dialogMessage.setTypeface(FontsManager.getBoldFont());
		dialogMessage.setPadding(4, 5, 4, 5);
		dialogMessage.setText(message);

		Button dialogButtonConfirm = (Button) dialog.findViewById(R.id.ButtonConfirm);
		dialogButtonConfirm.setTypeface(FontsManager.getBoldFont());
		dialogButtonConfirm.setTextSize(15);
		dialogButtonConfirm.setText(confirmText);
		dialogButtonConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Ends the whole process at once; no activity lifecycle callbacks such as
				// onDestroy run.
				android.os.Process.killProcess(android.os.Process.myPid());
				
			}
		});

		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.ButtonCancel);
		dialogButtonCancel.setTypeface(FontsManager.getBoldFont());
		dialogButtonCancel.setTextSize(15);
		dialogButtonCancel.setText(cancelText);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();

			}
		});
		dialog.show();
		
	}
	
	public static void putInStandByApplication() {
	}

	@Override
	public void onDestroy() {
		
		// Stops the tracking started in onCreate before the activity is torn down.
		Analytics.StopTrackingService();
		
		super.onDestroy();
	}
	
}
