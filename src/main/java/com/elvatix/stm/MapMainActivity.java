/*
 * Runs the map screen of a transit trip planner: the map, popups for tapped map items, and a panel
 * where departure and arrival are typed or picked. It also sends a trip request, lists the
 * returned trips, draws the chosen route and pages through its steps by swipe. Most state sits in
 * static fields (map view, request, panels, flags), so static helpers and other classes reach it
 * without an instance, and onCreate must build the map view before the panels that inflate into
 * its parent. Address searches come back through a listener and are posted to three Handlers that
 * fill the suggestion lists. The from and to inputs feed one OTPRequest; its points come from
 * suggestions, map taps, favorites or the user position, and requestTrip checks and sends it.
 */
package com.elvatix.stm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.Overlay;
import com.elvatix.analytics.Analytics;
import com.elvatix.analytics.Analytics.AnalyticsAction;
import com.elvatix.bixi.BixiService;
import com.elvatix.communauto.CommunautoService;
import com.elvatix.config.CfgManager;
import com.elvatix.db.DbExtractor;
import com.elvatix.favorites.FavFolder;
import com.elvatix.favorites.FavoriteObject;
import com.elvatix.favorites.FavoritesManager;
import com.elvatix.favorites.FavoritesManagerInterface;
import com.elvatix.favorites.FolderListAdapter;
import com.elvatix.favorites.TripFav;
import com.elvatix.listadapters.AddressFinderAdapter;
import com.elvatix.maputils.AddressFinder;
import com.elvatix.maputils.AddressFinder.AddressFinderListener;
import com.elvatix.maputils.AddressFinder.SearchType;
import com.elvatix.maputils.AddressItemizedOverlay;
import com.elvatix.maputils.AddressResult;
import com.elvatix.maputils.ISRMapView;
import com.elvatix.maputils.LoadMapItems;
import com.elvatix.maputils.SelectedOverlaysListener;
import com.elvatix.otp.BusStep;
import com.elvatix.otp.BusStepView;
import com.elvatix.otp.OTPRequest;
import com.elvatix.otp.RouteOverlay;
import com.elvatix.otp.SubwayStep;
import com.elvatix.otp.SubwayStepView;
import com.elvatix.otp.TrainStep;
import com.elvatix.otp.TrainStepView;
import com.elvatix.otp.TripEnd;
import com.elvatix.otp.TripEndView;
import com.elvatix.otp.TripSequenceLayout;
import com.elvatix.otp.TripStart;
import com.elvatix.otp.TripStartView;
import com.elvatix.otp.TripStep;
import com.elvatix.otp.TripSummary;
import com.elvatix.otp.WalkStep;
import com.elvatix.otp.WalkStepView;
import com.elvatix.proximity.SmallBusView;
import com.elvatix.services.Connectivity;
import com.elvatix.stm.FavoritesPickerActivity.OnFavoritesModalViewSelectionListener;
import com.elvatix.transitfiles.StopListReader;
import com.elvatix.transitobj.Bus;
import com.elvatix.transitobj.Stop;
import com.elvatix.tripplanner.TripPlannerPanel;
import com.elvatix.utils.DateTimePicker;
import com.elvatix.utils.DateTimeUtils;
import com.elvatix.utils.FontsManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Dialogs, toasts and the database helper take getParent(), the embedding activity, as their
 * context, so this activity needs a non-null parent. Extending MapActivity requires
 * isRouteDisplayed below.
 */
public class MapMainActivity extends MapActivity {

	/**
	 * Holds the map's own overlay list once a route has been drawn; while it is null,
	 * clearRoutePathOverlay does nothing.
	 */
	public static List<Overlay> routeOverlays;
	/**
	 * The single request built by the whole screen: from and to points, arrive-by, date, time and
	 * saved place names. It is created in onCreate before any listener can touch it.
	 */
	private static OTPRequest requestMain;

	private Button dateTimeButton;
	private Button computeButton;
	
	public static ISRMapView mapView;
	private ImageView mapTarget;
	
	public static LinearLayout bottomBar;
	
	private Button tripCloseButton;
	
	public Dialog mDateTimeDialog;
	private RelativeLayout mDateTimeDialogView;
	
	public DateTimePicker mDateTimePicker;
	
	/**
	 * Position of the displayed trip in summaryList and tripsList; reset to 0 on close, on a new
	 * trip and on a new result.
	 */
	public static int tripIndex = 0;
	
	/**
	 * Index of the step view shown in stepsPanel; swipes keep it between 0 and the step count
	 * minus one.
	 */
	private int currentStep = 0;
    private int totalSteps = 0;
	/**
	 * Parallel with tripsList: entry i summarises trip i and holds its path, times, duration,
	 * fares and mode sequence.
	 */
	public static ArrayList<TripSummary> summaryList;
	
	private ArrayList<TripStep[]> tripsList;

	public Button tripOptionButton;
	
	public static boolean drawPath = true;
	private TripStep[] currentStepList;
	public static LinearLayout stepsPanel;
	public ArrayList<View> tripStepViews;
	
	public boolean busStopPopupVisible = false;
	public String currentInputFrom = ""; 
	public String currentInputTo = "";
	private static BusStopPanel stopPanel;
	private static PopupPanel panel;
	private static TripPlannerPanel tpPopup;
	public static boolean tripIsFavorite = false;

	public ProgressDialog progressDialog;
	public static TripPlannerMainPanel tripPlannerMainPannel;
	
	public static EditText inputFromTextView;
	public static EditText inputToTextView;

	private Button modeButton;
	
	/**
	 * True while trip results are on screen; onResume leaves onFavoriteModal untouched while it
	 * holds.
	 */
	public static boolean onTP = false;
	
	/**
	 * Point that onSelectedAddressItem stores as departure or arrival when a map address item is
	 * chosen.
	 */
	public static GeoPoint currentGeoPoint;
	
	/**
	 * A favorite trip staged by setFavoriteTrip and applied on the next onResume.
	 */
	public static GeoPoint startGeoPoint;
	public static GeoPoint destinationGeoPoint;
	
	public static String startString;
	public static String destinationString;
	
	/**
	 * Set by setFavoriteTrip, then consumed and cleared by onResume.
	 */
	public static boolean setFavorite = false;
	
	public static String fromFav = "";
	public static String toFav = "";
	
	private static boolean onFavoriteModal = false;
	
	/**
	 * Also set by setFavoriteTrip. onResume clears it and opens the planner panel if hidden,
	 * instead of resetting the date picker.
	 */
	public static boolean didLaunchFavorite = false;
	
	/**
	 * Labels for the two rows of the departure/arrival chooser; must be assigned before an
	 * AddressMarkerListAdapter is used, since it counts rows from this array.
	 */
	public String[] addressOptions;
	
	public String locale;
	
	/**
	 * Guards for the input text watchers: raised while code itself writes into the from or to
	 * input, so that write neither starts a search nor turns the text black.
	 */
	public static boolean fromLoc = false;
	public static boolean toLoc = false;
	
	public FavoritesManager favoritesManager;
	
	/**
	 * Last chosen place label, from a search result or the map centre coordinates; used as input
	 * text and marker label when a location is picked.
	 */
	public String place = "";
	
	private ListView fromAddressListView;
	private ListView toAddressListView;
	private AddressFinder addressFinder;
	private BixiService bixiService;
	private CommunautoService communautoService;
	public EditText searchInput;
	public ListView searchListView;
	
	public static ISRMapView getMapView() {
		return mapView;
	}
	
	/**
	 * Popup listing the buses of one tapped stop. It is inflated once against the map view's
	 * parent, then added to or removed from that parent on show and hide, with isVisible mirroring
	 * whether it is attached. It and PopupPanel hide each other, so only one is attached at a
	 * time.
	 */
	class BusStopPanel {
		View busStopPopup;
		ListView smallBusList;
		TextView stopIdentifier;
		int total = 0;
		boolean isVisible=false;
		
		/**
		 * Inflating with attachToRoot false only builds the view; a tap anywhere on it detaches
		 * it.
		 */
		BusStopPanel(int layout) {
			ViewGroup parent = (ViewGroup) mapView.getParent();
			busStopPopup = getLayoutInflater().inflate(layout, parent, false);
			busStopPopup.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hide();
					isVisible = false;
				}
			});
		}
		
		/**
		 * Looks up the stop, reads its buses from the database by stop number and closes the
		 * database before the rows are built, so the adapter only holds the returned list. Ends in
		 * show with the bus count, which picks the vertical position.
		 */
		void setupPopupForBusStop(String stopId) {
			Stop stop = StopListReader.getStopForStopId(stopId);
			DbExtractor db = new DbExtractor(getParent());
			ArrayList<Bus> myBusList = db.getBusListForStopId(stop.getNumber());
			db.close();
			stopIdentifier = (TextView)busStopPopup.findViewById(R.id.stopTitle);
			// The HTML u tag underlines the title, made of the stop number, a space and the stop
			// name.
			stopIdentifier.setText(Html.fromHtml("<u>" + stop.getNumber() + " " + stop.getName()+ "</u>"));
			stopIdentifier.setTypeface(FontsManager.getBoldFont());	
			stopIdentifier.setTextSize(14);
			stopIdentifier.setTextColor(Color.WHITE);
			smallBusList = (ListView)busStopPopup.findViewById(R.id.busStopListView);
			smallBusList.setAdapter(new DialogListAdapter(myBusList, stop));
			smallBusList.setCacheColorHint(Color.TRANSPARENT);
			smallBusList.setSelector(R.drawable.none_selector);
			smallBusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					hide();
				}
			});
			show(myBusList.size());
		}
		
		/**
		 * Re-places an attached popup after the planner panel was shown or hidden, using the same
		 * margin rule as show. Removing first is needed because a view that still has a parent
		 * cannot be added again.
		 */
		void ajust() {
			((ViewGroup)mapView.getParent()).removeView(busStopPopup);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	        		ViewGroup.LayoutParams.WRAP_CONTENT,
	        		ViewGroup.LayoutParams.WRAP_CONTENT); 
	        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        // Fewer than six rows sit at half the map height minus 90: on an 800 px map that is a
	        // 310 px top margin. Six or more go 10 px from the top, unless the planner panel is
	        // showing, where they also take the middle margin.
	        if (total < 6) {
	        	lp.setMargins(0, mapView.getHeight()/2-90, 0, 0); 
	        	isVisible = true;
	        } else if (total > 5) {
	        	if (tripPlannerMainPannel.isVisible)
	        		lp.setMargins(0, mapView.getHeight()/2 - 90, 0, 0); 
	        	else
	        		lp.setMargins(0, 10, 0, 0);
	        	isVisible = true;
	        }
	        // Keeps the stop popup and the generic popup from being attached together.
	        if (panel.isVisible)
	        	panel.hide();
	        ((ViewGroup)mapView.getParent()).addView(busStopPopup, lp);
		}
		
		/**
		 * Detaches the popup first when it is already attached, so a second stop tap replaces it
		 * rather than adding it twice. The crosshair target is hidden while the popup is up.
		 */
		void show(int listTotal) {
			total = listTotal;
			if (isVisible) {
				((ViewGroup)mapView.getParent()).removeView(busStopPopup);
				isVisible = false;
			}
			if (panel.isVisible)
				panel.hide();
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	        		ViewGroup.LayoutParams.WRAP_CONTENT,
	        		ViewGroup.LayoutParams.WRAP_CONTENT); 
	        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        // Same rule as ajust: 5 buses go to the middle margin; 6 buses with the planner panel
	        // hidden go to 10 px.
	        if (listTotal < 6)
	        	lp.setMargins(0, mapView.getHeight()/2-90, 0, 0); 
	        else if (listTotal > 5) 
	        	if (tripPlannerMainPannel.isVisible)
	        		lp.setMargins(0, mapView.getHeight()/2 - 90, 0, 0); 
	        	else
	        		lp.setMargins(0, 10, 0, 0);
			mapTarget.setVisibility(View.GONE);
	        isVisible = true;
			((ViewGroup)mapView.getParent()).addView(busStopPopup, lp);
		}
		
		/**
		 * Drops the references to the title and list views, which setupPopupForBusStop looks up
		 * again. The crosshair comes back even when nothing was attached.
		 */
		void hide() {
			if (isVisible) {
				isVisible = false;
				smallBusList=null;
				stopIdentifier=null;
				((ViewGroup)mapView.getParent()).removeView(busStopPopup);
			}
			mapTarget.setVisibility(View.VISIBLE);
		}
		
		View getView() {
			return busStopPopup;
		}
	}
	
	/**
	 * One popup view reused for addresses and two kinds of station. Each setup method writes the
	 * same title, two detail lines and arrow icon before show attaches it.
	 */
	class PopupPanel {
		View popup;
		boolean isVisible=false;
		private ImageView img;
		
		PopupPanel(int layout) {
			ViewGroup parent = (ViewGroup) mapView.getParent();
			popup = getLayoutInflater().inflate(layout, parent, false);
			popup.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                	hide();
                }
            });
		}
		
		View getView() {
			return popup;
		}
		
		/**
		 * Shows only the address as a scrolling single-line title. Both detail lines are emptied,
		 * and the arrow is made invisible, keeping its space in the layout, so no link is offered.
		 */
		void setupPopupForAddress(String addressDetails) {
			TextView stopText = (TextView) popup.findViewById(R.id.stop);
			// A repeat limit of -1 makes the marquee scroll forever; setSelected(true) further
			// down is what lets a marquee run without focus.
			stopText.setMarqueeRepeatLimit(-1);
			stopText.setTypeface(FontsManager.getBoldFont());	
			stopText.setSingleLine(true);
			stopText.setEllipsize(TruncateAt.MARQUEE);
			stopText.setMarqueeRepeatLimit(-1);
			stopText.setSelected(true);
			stopText.setText(addressDetails);

			TextView firstLine = (TextView) popup.findViewById(R.id.line1);
			firstLine.setText("");
			firstLine.setTypeface(FontsManager.getRegularFont());

			TextView secondLine = (TextView) popup.findViewById(R.id.line2);
			secondLine.setText("");
			secondLine.setTypeface(FontsManager.getRegularFont());
			
			ImageView next = (ImageView) popup.findViewById(R.id.next);
			next.setVisibility(View.INVISIBLE);
		}
		
		/**
		 * Red title with the station id; the two lines give the bike and dock counts, worded in
		 * French or English from CfgManager.LOCALE. The arrow opens a web page through an
		 * ACTION_VIEW intent, and any failure to start it, such as no app handling the link, is
		 * only logged.
		 */
		void setupPopupForBixi(String stationId, String nbBikes, String nbDock) {
			TextView stopText = (TextView) popup.findViewById(R.id.stop);
			stopText.setMarqueeRepeatLimit(-1);
			stopText.setTypeface(FontsManager.getBoldFont());	
			stopText.setSingleLine(true);
			stopText.setEllipsize(TruncateAt.MARQUEE);
			stopText.setMarqueeRepeatLimit(-1);
			stopText.setSelected(true);
			stopText.setText("Bixi " + stationId);
			stopText.setTextColor(Color.RED);

			TextView firstLine = (TextView) popup.findViewById(R.id.line1);
			if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
				firstLine.setText("Vélo(s) diponible: " + nbBikes);
			else 
				firstLine.setText("Bikes: " + nbBikes);
			firstLine.setTypeface(FontsManager.getRegularFont());
			firstLine.setTextColor(Color.WHITE);
			firstLine.setSingleLine(true);
			firstLine.setEllipsize(TruncateAt.MARQUEE);
			firstLine.setMarqueeRepeatLimit(-1);
			firstLine.setSelected(true);

			TextView secondLine = (TextView) popup.findViewById(R.id.line2);
			if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
				secondLine.setText("Emplacement(s) disponible: " + nbDock);
			else
				secondLine.setText("Docks: " + nbDock);
			secondLine.setTypeface(FontsManager.getRegularFont());
			secondLine.setTextColor(Color.WHITE);
			secondLine.setSingleLine(true);
			secondLine.setEllipsize(TruncateAt.MARQUEE);
			secondLine.setMarqueeRepeatLimit(-1);
			secondLine.setSelected(true);
			
			ImageView next = (ImageView) popup.findViewById(R.id.next);
			next.setVisibility(View.VISIBLE);
			next.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://montreal.bixi.com/stations/"));
						startActivity(intent);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		/**
		 * Fixed title text in green, with the station name on the first line and an empty second
		 * line. The arrow opens a web page through an ACTION_VIEW intent.
		 */
		void setupPopupForCommunauto(String stationId) {
			TextView stopText = (TextView) popup.findViewById(R.id.stop);
			stopText.setTypeface(FontsManager.getBoldFont());	
			stopText.setSingleLine(true);
			stopText.setEllipsize(TruncateAt.MARQUEE);
			stopText.setMarqueeRepeatLimit(-1);
			stopText.setSelected(true);
			stopText.setText("Communauto");
			stopText.setTextColor(Color.GREEN);

			TextView firstLine = (TextView) popup.findViewById(R.id.line1);
			firstLine.setText(stationId);
			firstLine.setTextColor(Color.WHITE);
			firstLine.setSingleLine(true);
			firstLine.setEllipsize(TruncateAt.MARQUEE);
			firstLine.setMarqueeRepeatLimit(-1);
			firstLine.setSelected(true);
			firstLine.setTypeface(FontsManager.getRegularFont());

			TextView secondLine = (TextView) popup.findViewById(R.id.line2);
			secondLine.setText("");
			secondLine.setTypeface(FontsManager.getRegularFont());
			secondLine.setTextColor(Color.WHITE);
			secondLine.setSingleLine(true);
			secondLine.setEllipsize(TruncateAt.MARQUEE);
			secondLine.setMarqueeRepeatLimit(-1);
			secondLine.setSelected(true);
			
			ImageView next = (ImageView) popup.findViewById(R.id.next);
			next.setVisibility(View.VISIBLE);
			next.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					startActivity(
						new Intent(Intent.ACTION_VIEW, 
						           Uri.parse("https://www.reservauto.net/Scripts/Client/Mobile/Default.asp")));
				}
			});
		}
		
		/**
		 * If already attached, the view is detached from its current parent first, since adding a
		 * view that still has a parent throws IllegalStateException. It is always placed at half
		 * the map height minus 90, e.g. 310 px on an 800 px map.
		 */
		void show() {
			mapTarget.setVisibility(View.GONE);
			
			if (isVisible) {
				((ViewGroup)popup.getParent()).removeView(popup);
			}
			
			if (stopPanel.isVisible) {
				stopPanel.hide();
			}
			
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	        		ViewGroup.LayoutParams.WRAP_CONTENT,
	        		ViewGroup.LayoutParams.WRAP_CONTENT); 
	        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        lp.setMargins(0, mapView.getHeight()/2 - 90, 0, 0); 
	        isVisible = true;
			((ViewGroup)mapView.getParent()).addView(popup, lp);
		}
		
		/**
		 * Also hides the loader image, which is looked up among the activity's own views, not the
		 * popup's. The crosshair returns even if the popup was not attached.
		 */
		void hide() {			
			if (isVisible) {
				img = (ImageView) findViewById(R.id.loader);
				img.setVisibility(View.GONE);
				isVisible = false;
				((ViewGroup)popup.getParent()).removeView(popup);
			}
			mapTarget.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks in order the network, the departure point, then the arrival point. The first failure
	 * shows a toast in the configured language and re-enables the compute button that its click
	 * disabled. Only when all pass does it store the typed names, show the progress dialog, reset
	 * the date picker, log the action and send requestMain through a TripRequest task.
	 * setupStepsPannel and tripRequestReturnError are the other places that re-enable the button.
	 */
	private void requestTrip() {
		if (!Connectivity.isOnline()) {
			closeProgressDialog("no-internet");
			if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
				Toast.makeText(getParent(), "Vérifier votre connexion à internet", Toast.LENGTH_SHORT).show();
			else 
				Toast.makeText(getParent(), "Check your internet connection", Toast.LENGTH_SHORT).show();
			computeButton.setEnabled(true);
		} else if (requestMain.getFromValue() == null ) {
			if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
				Toast.makeText(getParent(), "Vous devez inscrire un point de départ", Toast.LENGTH_SHORT).show();
				computeButton.setEnabled(true);
			} else {
				Toast.makeText(getParent(), "You must enter a departure point", Toast.LENGTH_SHORT).show();
				computeButton.setEnabled(true);
			}
		} else if (requestMain.getToValue() == null ) {
			if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
				Toast.makeText(getParent(), "Vous devez inscrire un point d'arrivée", Toast.LENGTH_SHORT).show();
				computeButton.setEnabled(true);
			} else {
				Toast.makeText(getParent(), "You must enter an arrival point", Toast.LENGTH_SHORT).show();
				computeButton.setEnabled(true);
			}
		} else {
			// The trimmed texts go to savePlace before sending. The favorite dialogs later build a
			// TripFav from getFromSave, getToSave and the saved geo points.
			currentInputFrom = "";
			currentInputTo = "";
			requestMain.savePlace(inputFromTextView.getText().toString().trim(),inputToTextView.getText().toString().trim());
			showProgressDialog();
			mDateTimePicker.reset();
			// Records the texts that were actually sent.
			currentInputFrom = inputFromTextView.getText().toString().trim();
			currentInputTo = inputToTextView.getText().toString().trim();
			Analytics.TriggerAction(AnalyticsAction.TRIPPLANNER_ISR, "");
			new TripRequest(this).execute(requestMain);
		}
	}

	/**
	 * Failure path for a sent request: re-enables compute, sets the picker's start date back to
	 * today, and closes the progress dialog with the status that toasts a no-trip message.
	 */
	public void tripRequestReturnError() {
		computeButton.setEnabled(true);
		resetDateTimeMenu();
		closeProgressDialog("no-trip-returned");
	}

	/**
	 * Place search dialog. Typing five or more characters starts a PLACE_SEARCH, whose results
	 * land in searchListView through returnedSearchPlaceHandler. Picking a row stores its name in
	 * place, moves the map there at zoom 18 and closes the dialog; the confirm button only closes
	 * it. The keyboards of both planner inputs are hidden first.
	 */
	public void showSearchDialog() {
		removeSoftKeyboard(inputFromTextView);
		removeSoftKeyboard(inputToTextView);
		String sTitle = "";
		String cancel = "";
		String confirm = "";
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			sTitle = "Veuillez insérer une adresse ou un lieu.";
			cancel = "Annuler";
			confirm = "Rechercher";
		} else {
			sTitle = "Please enter an address or a place to search.";
			cancel = "Cancel";
			confirm = "Search";
		}
		final Dialog dialog = new Dialog(getParent()); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.search_dialog);

		searchInput = (EditText) dialog.findViewById(R.id.searchText);

		TextView titleTextView = (TextView)dialog.findViewById(R.id.title);
		titleTextView.setTextSize(17);
		titleTextView.setTypeface(FontsManager.getBoldFont());
		titleTextView.setPadding(4, 5, 4, 5);
		titleTextView.setText(sTitle);

		searchInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchInput.setTextColor(Color.BLACK);
				// "metro" (5 characters) starts a search and "metr" does not; unlike the planner
				// inputs, nothing is cleared for short text.
				if (s.toString().length() > 4) {
					addressFinder.startSearch(s.toString(), SearchType.PLACE_SEARCH);
				}
			}
		});

		// Stored in the field that returnedSearchPlaceHandler fills, so results go into the most
		// recently opened dialog.
		searchListView = (ListView) dialog.findViewById(R.id.searchListView);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				AddressResult result = (AddressResult) arg1.getTag();
				place = result.getAddressName();
				mapView.goToSearchedLocation(false, result.getGeoPoint());
				mapView.mapController.setZoom(18);
				dialog.dismiss();
			}
		});

		Button confirmButton = (Button)dialog.findViewById(R.id.ButtonConfirm);
		confirmButton.setTypeface(FontsManager.getBoldFont());	
		confirmButton.setTextSize(15);
		confirmButton.setText(confirm);
		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		Button cancelButton = (Button)dialog.findViewById(R.id.ButtonCancel);
		cancelButton.setTypeface(FontsManager.getBoldFont());	
		cancelButton.setTextSize(15);
		cancelButton.setText(cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				removeSoftKeyboard(searchInput);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Created while the activity is built on the main thread, so results posted here update views
	 * on that thread. what 1 shows the suggestions. what 2 means no match: the start marker and
	 * departure point are dropped, the text turns red and the list is hidden.
	 */
	public Handler returnedFromPlaceHandler = new Handler() {
		@Override
		public void handleMessage(  Message mess) {
			if (mess.what == 1) {
				fromAddressListView.setAdapter(new AddressFinderAdapter((ArrayList<AddressResult>)mess.obj, getParent()));
				fromAddressListView.setVisibility(View.VISIBLE);
			} else if (mess.what == 2) {
				mapView.removeStartMarker();
				requestMain.clearFromValue();
				inputFromTextView.setTextColor(Color.RED);
				fromAddressListView.setAdapter(new AddressFinderAdapter((ArrayList<AddressResult>)mess.obj, getParent()));
				fromAddressListView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Mirror of the departure handler for the arrival input, its suggestion list, its marker and
	 * its point.
	 */
	public Handler returnedToPlaceHandler = new Handler() {
		@Override
		public void handleMessage( Message mess) {
			if (mess.what == 1) {
				toAddressListView.setAdapter(new AddressFinderAdapter((ArrayList<AddressResult>)mess.obj, getParent()));
				toAddressListView.setVisibility(View.VISIBLE);
			} else if (mess.what == 2) {
				mapView.removeDestinationMarker();
				requestMain.clearToValue();
				inputToTextView.setTextColor(Color.RED);
				toAddressListView.setAdapter(new AddressFinderAdapter((ArrayList<AddressResult>)mess.obj, getParent()));
				toAddressListView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Fills the search dialog's list; what 1 makes it visible.
	 */
	public Handler returnedSearchPlaceHandler = new Handler() {
		@Override
		public void handleMessage( Message mess) {
			if (mess.what == 1) {
				searchListView.setAdapter(new AddressFinderAdapter((ArrayList<AddressResult>)mess.obj, getParent()));
				searchListView.setVisibility(View.VISIBLE);
			} else if (mess.what == 2) {
				requestMain.clearToValue();
				inputToTextView.setTextColor(Color.RED);
				searchListView.setAdapter(new AddressFinderAdapter((ArrayList<AddressResult>)mess.obj, getParent()));
				searchListView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Position tracking stops while the screen is paused and starts again in onResume.
	 */
	public void onPause() {
		mapView.stopTrackingUserPosition();
		super.onPause();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Static so other classes can switch the map mode; any failure, such as the map not created
	 * yet, is only logged.
	 */
	public static void setSatellite(boolean s) {
		try {
			mapView.setSatellite(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns off following the user position, then hides the generic popup. The hide sits in a try
	 * with an empty catch and the map move in finally, so the map still moves when hiding fails,
	 * e.g. before onCreate has made the panel.
	 */
	public static void pointToLocaltion(GeoPoint gp) {
		ISRMapView.userPosition = false;
		try {
			panel.hide();
		} catch (Exception e) {
		} finally {
			mapView.pointTo(gp);
		}
	}
	
	/**
	 * Only stages the trip in static fields. Nothing on screen changes until the next onResume
	 * applies it and, through didLaunchFavorite, opens the planner panel.
	 */
	public static void setFavoriteTrip(TripFav tf) {
		setFavorite = true;
		startGeoPoint = tf.getFromLocation();
		startString = tf.getFromPlace();
		destinationGeoPoint = tf.getToLocation();
		destinationString = tf.getToPlace();
		didLaunchFavorite = true;
	}

	/**
	 * Needs onCreate to have built the planner panel, date picker and map. It re-registers the
	 * favorites picker callback, applies a staged favorite trip, relabels controls for the current
	 * locale, restores arrive-by from the mode button label, and recreates the favorites manager.
	 */
	public void onResume() {

		// The picker reports through this static listener, so registering on every resume points
		// it at this instance. Each branch raises fromLoc or toLoc around setText so the watcher
		// starts no search, then sets the point and the marker.
		FavoritesPickerActivity.setOnFavoriteSelectionListener(new OnFavoritesModalViewSelectionListener() {
			public void onSelectionForDeparture(String departName, GeoPoint gp) {
				fromLoc = true;
				inputFromTextView.setText(departName);
				inputFromTextView.setTextColor(Color.GREEN);
				requestMain.setFromValue(gp);
				mapView.setTripMarker(gp, departName, true);
				fromLoc = false;
				fromAddressListView.setVisibility(View.GONE);
			}
			public void onSelectionForDestination(String destName, GeoPoint gp) {
				toLoc = true;
				inputToTextView.setText(destName);
				inputToTextView.setTextColor(Color.GREEN);
				requestMain.setToValue(gp);
				toLoc = false;
				mapView.setTripMarker(gp, destName, false);
				toAddressListView.setVisibility(View.GONE);
			}
		});	

		// A staged favorite: both inputs, points and markers are set with the watchers muted, the
		// flag is consumed, the picker reset and any drawn route cleared.
		if (setFavorite == true) {
			fromAddressListView.setVisibility(View.GONE);
			toAddressListView.setVisibility(View.GONE);
			fromLoc = true;
			inputFromTextView.setText(startString);
			requestMain.setFromValue(startGeoPoint);
			inputFromTextView.setTextColor(Color.GREEN);
			mapView.setTripMarker(startGeoPoint, startString, true);
			fromLoc = false;
			toLoc = true;
			inputToTextView.setText(destinationString);
			requestMain.setToValue(destinationGeoPoint);
			inputToTextView.setTextColor(Color.GREEN);
			mapView.setTripMarker(destinationGeoPoint, destinationString, false);
			toLoc = false;
			setFavorite = false;
			mDateTimePicker.reset();
			fromAddressListView.setVisibility(View.GONE);
			toAddressListView.setVisibility(View.GONE);
			clearRoutePathOverlay();
		}
		
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			dateTimeButton.setText("Date/Heure");
			computeButton.setText("Calculer");
			tripOptionButton.setText("Trajet(s)");
			tripCloseButton.setText("Fermer");
		} else {
			dateTimeButton.setText("Date/Time");
			computeButton.setText("Compute");
			tripOptionButton.setText("Trip");
			tripCloseButton.setText("Close");
		}
		
		inputFromTextView.setHintTextColor(getParent().getResources().getColor(R.color.stmblue));
		inputToTextView.setHintTextColor(getParent().getResources().getColor(R.color.stmblue));
		
        // The button label is the only record of the mode, so both French and English depart
        // spellings are accepted before rewriting it in the current locale. For example, "Arrive"
        // left from an English UI matches neither and becomes "Arrivée" in French, with arriveBy
        // true.
        if (modeButton.getText().toString().equalsIgnoreCase("Départ") | modeButton.getText().toString().equalsIgnoreCase("Depart")) {
	        if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
	        	inputFromTextView.setHint("Départ");
	    		inputToTextView.setHint("Arrivée");
	        	modeButton.setText("Départ");
	        } else {
	        	inputFromTextView.setHint("Departure");
	    		inputToTextView.setHint("Arrival");
	        	modeButton.setText("Depart");
	        }
			requestMain.setArriveBy(false);
        } else {
	        if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
	        	inputFromTextView.setHint("Départ");
	    		inputToTextView.setHint("Arrivée");
	        	modeButton.setText("Arrivée");
	        } else {
	        	inputFromTextView.setHint("Departure");
	    		inputToTextView.setHint("Arrival");
	        	modeButton.setText("Arrive");
	        }
			requestMain.setArriveBy(true);
        }

        locale = CfgManager.LOCALE;
		// A fresh manager and inventory on each resume; only its two folder callbacks below act,
		// each opening a dialog.
		favoritesManager = new FavoritesManager();
		favoritesManager.initInventory();
		favoritesManager.setManagerInterface(new FavoritesManagerInterface() {
			public void onCommitChangeReturnError(int errorCode) {
			}
			public void onCommitChange(FavoriteObject[] folder) {
			}
			public void onReturnFavoritePos(int pos) {
			}
			// Asks again for a folder name and quotes the one already taken; confirm passes the
			// new text to addFolder on the manager.
			public void onNewFolderAlreadyExist(String folderName) {
				String sTitle;
				if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
					sTitle = "Un dossier nommé \"" + folderName + "\""
							+ " existe déjà, veuillez inscrire un nouveau nom.";
				} else {
					sTitle = "The folder" + " \"" + folderName + "\"" 
								+ " already exist, give another name.";
				}
				final Dialog dialog = new Dialog(getParent()); 
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.favorite_edition);

				final EditText folderEditText = (EditText) dialog.findViewById(R.id.folderName);

				TextView titleTextView = (TextView)dialog.findViewById(R.id.title);
				titleTextView.setTextSize(17);
				titleTextView.setTypeface(FontsManager.getBoldFont());
				titleTextView.setPadding(4, 5, 4, 5);
				titleTextView.setText(sTitle);

				Button newFolderButton = (Button)dialog.findViewById(R.id.ButtonConfirm);
				newFolderButton.setTypeface(FontsManager.getBoldFont());	
				newFolderButton.setTextSize(15);
				newFolderButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						removeSoftKeyboard(folderEditText);
						// The typed text, untrimmed, is passed as both constructor arguments.
						FavFolder ff = new FavFolder(folderEditText.getText().toString(), folderEditText.getText().toString());
						favoritesManager.addFolder(ff);
						dialog.dismiss();
					}
				});

				Button cancelButton = (Button)dialog.findViewById(R.id.ButtonCancel);
				cancelButton.setTypeface(FontsManager.getBoldFont());	
				cancelButton.setTextSize(15);
				if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
					cancelButton.setText("Annuler");
				else
					cancelButton.setText("Cancel");
				cancelButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			// Reopens the destination chooser for the pending trip favorite, using the name that
			// assignNameToFavorite stored in favoriteName.
			public void onNewFolderReturnSuccess() {
				String nFolder = "";
				String sTitle = "";
				if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
					nFolder = "Nouveau dossier";
					sTitle = "Où voulez-vous ajouter ce favoris?";
				} else {
					nFolder = "New folder";
					sTitle = "Where do you want to add this favorite?";
				}
				// Folder names come in the current locale. The same array backs the adapter and
				// the row lookup, so row i maps to folders[i].
				final String[] folders = favoritesManager.getFoldersNames(CfgManager.LOCALE);
				final Dialog dialog = new Dialog(getParent()); 
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.favorites_dialog);
				ListView folderList = (ListView)dialog.findViewById(R.id.DialogListView);
				
				TextView titleTextView = (TextView)dialog.findViewById(R.id.title);
				titleTextView.setTextSize(17);
				titleTextView.setTypeface(FontsManager.getBoldFont());
				titleTextView.setPadding(4, 5, 4, 5);
				titleTextView.setText(sTitle);
				
				folderList.setAdapter(new FolderListAdapter(folders, MapMainActivity.this));
				folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// Row 0 stands for the top level, so the trip goes through addItem; any
						// other row names the folder passed to addItemToFolder. Both build the
						// TripFav from the request's saved names and points.
						if (position == 0) {
							favoritesManager.addItem(new FavoriteObject(FavoriteObject.TYPE_TRIP, new TripFav(
									                                                  requestMain.getFromSave(),
									                                                  requestMain.getToSave(), 
									                                                  favoriteName, 
									                                                  requestMain.getSavedFromGeoPoint(),
									                                                  requestMain.getSavedToGeoPoint())));
						} else {
							favoritesManager.addItemToFolder(folders[position], new FavoriteObject(FavoriteObject.TYPE_TRIP, new TripFav(
									                                                             requestMain.getFromSave(), 
									                                                             requestMain.getToSave(), 
									                                                             favoriteName,
									                                                             requestMain.getSavedFromGeoPoint(),
									                                                             requestMain.getSavedToGeoPoint())));
						}
						dialog.dismiss();
					}
				});
				Button newFolderButton = (Button)dialog.findViewById(R.id.ButtonNewFolder);
				newFolderButton.setTypeface(FontsManager.getBoldFont());	
				newFolderButton.setTextSize(15);
				newFolderButton.setText(nFolder);
				// Opens the folder name prompt and closes this chooser.
				newFolderButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						addFolder();
						dialog.dismiss();
					}
				});
				Button cancelButton = (Button)dialog.findViewById(R.id.ButtonCancel);
				cancelButton.setTypeface(FontsManager.getBoldFont());	
				cancelButton.setTextSize(15);
				if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
					cancelButton.setText("Annuler");
				else
					cancelButton.setText("Cancel");
				cancelButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		// Counterpart of the stop in onPause.
		mapView.startTrackingUserPosition();
		super.onResume();
		// Outside trip display, the favorites modal flag is cleared on each return to this screen.
		if (!onTP)
			onFavoriteModal = false;
		// Publishes this instance through a static field of MapTab.
		MapTab.mapMain = this;
		// The date and time dialog buttons get the bold font, and the time and cancel buttons are
		// labelled in the current language.
		Button timeButton = (Button) mDateTimePicker.findViewById(R.id.SwitchToTime);
		((Button) mDateTimePicker.findViewById(R.id.SwitchToTime)).setTypeface(FontsManager.getBoldFont());
		((Button) mDateTimePicker.findViewById(R.id.SwitchToDate)).setTypeface(FontsManager.getBoldFont());
		((Button)mDateTimeDialogView.findViewById(R.id.CancelDialog)).setTypeface(FontsManager.getBoldFont());
		((Button)mDateTimeDialogView.findViewById(R.id.SetDateTime)).setTypeface(FontsManager.getBoldFont());
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			((Button)mDateTimeDialogView.findViewById(R.id.CancelDialog)).setText("Annuler");
			timeButton.setText("Heure");
		} else {
			timeButton.setText("Time");
			((Button)mDateTimeDialogView.findViewById(R.id.CancelDialog)).setText("Cancel");
		}
		// The trip planner popup view from the layout starts hidden on every resume.
		tpPopup = (TripPlannerPanel) findViewById(R.id.planner_popup_window);
		tpPopup.setVisibility(View.GONE);
		// A favorite launch opens the planner panel if it is hidden and keeps the chosen date and
		// time; an ordinary resume resets the picker instead.
		if (didLaunchFavorite) {
			didLaunchFavorite = false;
			if (tripPlannerMainPannel.isVisible == false) {
				showTripConsole();
			}
		} else {
			mDateTimePicker.reset();
		}
	}

	/**
	 * Prompt for a new folder name. Confirm builds a FavFolder from the typed text, even when
	 * empty, and the manager's callbacks above then handle the outcome.
	 */
	private void addFolder() {
		String sTitle = "";
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			sTitle = "Veuillez inscrire un nom pour le nouveau dossier";
		} else {
			sTitle = "Enter a name for the new folder";
		}
		final Dialog dialog = new Dialog(getParent()); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.favorite_edition);

		final EditText folderEditText = (EditText) dialog.findViewById(R.id.folderName);

		TextView titleTextView = (TextView)dialog.findViewById(R.id.title);
		titleTextView.setTextSize(17);
		titleTextView.setTypeface(FontsManager.getBoldFont());
		titleTextView.setPadding(4, 5, 4, 5);
		titleTextView.setText(sTitle);

		Button newFolderButton = (Button)dialog.findViewById(R.id.ButtonConfirm);
		newFolderButton.setTypeface(FontsManager.getBoldFont());	
		newFolderButton.setTextSize(15);
		newFolderButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				removeSoftKeyboard(folderEditText);
				FavFolder ff = new FavFolder(folderEditText.getText().toString(), folderEditText.getText().toString());
				favoritesManager.addFolder(ff);
				dialog.dismiss();
			}
		});

		Button cancelButton = (Button)dialog.findViewById(R.id.ButtonCancel);
		cancelButton.setTypeface(FontsManager.getBoldFont());	
		cancelButton.setTextSize(15);
		if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
			cancelButton.setText("Annuler");
		else
			cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Order matters here. The layout, address finder and map view come first, because both popups
	 * and the planner panel inflate into the map view's parent. The request exists before any
	 * listener uses it. The date menu is built before its picker is read to seed the request, and
	 * the planner panel is built and shown last.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapmain);

		addressFinder = new AddressFinder(this);
		// Results are wrapped in Messages and posted to the Handler for their search type, so list
		// updates run on the main thread.
		addressFinder.setAddressFinderListener(new AddressFinderListener() {
			public void addressFinderReturnPlaces(
					ArrayList<AddressResult> places, SearchType type) {
				if (type == SearchType.FROM) { 
					Message message = new Message();
					message.what = 1;
					message.obj = places;
					returnedFromPlaceHandler.sendMessage(message);
				} else if (type == SearchType.TO) {
					Message message = new Message();
					message.what = 1;
					message.obj = places;
					returnedToPlaceHandler.sendMessage(message);
				} else if (type == SearchType.PLACE_SEARCH) {
					Message message = new Message();
					message.what = 1;
					message.obj = places;
					returnedSearchPlaceHandler.sendMessage(message);
				}
			}
			// The departure and arrival fields are sent what 2. An empty result for the place
			// search goes out as what 1 with an empty list, so it shows an empty list.
			public void addressFinderReturnNoResult(SearchType type) {
				if (type == SearchType.FROM) {
					Message message = new Message();
					message.what = 2;
					message.obj = new ArrayList<AddressResult>();
					returnedFromPlaceHandler.sendMessage(message);
				} else if (type == SearchType.TO) {
					Message message = new Message();
					message.what = 2;
					message.obj = new ArrayList<AddressResult>();
					returnedToPlaceHandler.sendMessage(message);
				} else if (type == SearchType.PLACE_SEARCH) {
					Message message = new Message();
					message.what = 1;
					message.obj = new ArrayList<AddressResult>();
					returnedSearchPlaceHandler.sendMessage(message);
				}
			}
		});
		// The bottom bar and trip buttons start hidden; setupStepsPannel and the trip list show
		// them once there are results.
		bottomBar = (LinearLayout) findViewById(R.id.bottombar);
		bottomBar.setVisibility(View.GONE);
		mapView = (ISRMapView) findViewById(R.id.mapview);
		mapView.init(this);
		mapView.setSatellite(CfgManager.MAP_SATELLITE); 
		tripOptionButton = (Button) findViewById(R.id.tripOptions);
		tripOptionButton.setTypeface(FontsManager.getBoldFont());
		tripOptionButton.setVisibility(View.GONE);
		tripOptionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showTripListDialog();
			}
		});
		tripCloseButton = (Button) findViewById(R.id.tripClose);
		tripCloseButton.setTypeface(FontsManager.getBoldFont());
		tripCloseButton.setVisibility(View.GONE);
		// Leaves the trip view: indexes and flags are reset, closeTripPlanner clears every map
		// overlay, and the steps panel is emptied. The planner panel is not reopened here.
		tripCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				tripIndex = 0;
				 currentStep = 0;
			    totalSteps = 0;
				onTP = false;
				drawPath = false;
				clearRoutePathOverlay();
				MapMainActivity.closeTripPlanner();
				tripCloseButton.setVisibility(View.GONE);
			}
		});
		stepsPanel = (LinearLayout) findViewById(R.id.stepsPanel);
		bixiService = new BixiService(mapView, this);
		communautoService = new CommunautoService(mapView, this);
		requestMain = new OTPRequest();
		// Both station services are started off the main thread.
		new Thread(new Runnable() {
			public void run() {
			communautoService.start();
			bixiService.start();
			}
		}).start();
		new Thread(new Runnable() {
			public void run() {
			}
		}).start();
		
		// Built after mapView because their constructors inflate into its parent.
		panel = new PopupPanel(R.layout.popup);
		stopPanel = new BusStopPanel(R.layout.mapbusstop);
		
		// Taps on map items open the matching popup; each callback logs and drops exceptions so a
		// failing popup does not end the screen.
		mapView.setSelectedOverlaysListener(new SelectedOverlaysListener() {
			public void onSelectedBusStopItem(int itemType, String stopId) {
				try {
					stopPanel.setupPopupForBusStop(stopId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onSelectedBixiItem(String name, String nbBikes, String nbDocks) {
				try {
					panel.setupPopupForBixi(name, nbBikes, nbDocks);
					panel.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onSelectedCommunautoItem(String name) {
				try {
					panel.setupPopupForCommunauto(name);
					panel.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Lets the tapped point become the departure or the arrival. Both branches store
			// currentGeoPoint in the request and place a marker. A non-empty addressName is set as
			// the title, then replaced by the localized planner title. A non-null stop supplies
			// the input text with an unlabeled marker; otherwise both come from place.
			public void onSelectedAddressItem(String addressName, Stop stop,
					GeoPoint geopoint) {
				try {
					if (addressName.length() > 0) {
						final Dialog dialog = new Dialog(getParent());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.trip_dialog);
						dialog.setCancelable(true);
						// Copied into a final local so the row listener can read it.
						final Stop myStop = stop;
						TextView titleTextView = (TextView) dialog
								.findViewById(R.id.title);
						titleTextView.setTypeface(FontsManager.getBoldFont());
						titleTextView.setTextSize(17);
						titleTextView.setText(addressName);
						ListView tripList = (ListView) dialog
								.findViewById(R.id.TripListView);
						((TextView) dialog.findViewById(R.id.title))
								.setTypeface(FontsManager.getBoldFont());
						((TextView) dialog.findViewById(R.id.title))
								.setTextColor(Color.WHITE);
						((TextView) dialog.findViewById(R.id.title))
								.setTextSize(17);
						if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
							((TextView) dialog.findViewById(R.id.title))
									.setText("Planificateur");
							addressOptions = new String[] { "Point de départ",
									"Point d'arrivée" };
						} else {
							((TextView) dialog.findViewById(R.id.title))
									.setText("Trip Planner");
							addressOptions = new String[] { "Departure point",
									"Arrival point" };
						}
						tripList.setAdapter(new AddressMarkerListAdapter());
						tripList
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int position, long arg3) {
										if (position == 0) {
											// fromLoc is raised before the text changes and
											// lowered after, so the watcher ignores this write.
											fromLoc = true;
											inputFromTextView
													.setTextColor(Color.GREEN);
											fromAddressListView
													.setVisibility(View.GONE);
											requestMain
													.setFromValue(currentGeoPoint);
											if (myStop != null) {
												inputFromTextView
														.setText(myStop
																.getName());
												mapView
														.setTripMarker(
																currentGeoPoint,
																"", true);
											} else {
												inputFromTextView
														.setText(place);
												mapView
														.setTripMarker(
																currentGeoPoint,
																place, true);
											}
											fromLoc = false;
										} else if (position == 1) {
											toLoc = true;
											inputToTextView
													.setTextColor(Color.GREEN);
											toAddressListView
													.setVisibility(View.GONE);
											requestMain
													.setToValue(currentGeoPoint);
											if (myStop != null) {
												inputToTextView
														.setText(myStop
																.getName());
												mapView
														.setTripMarker(
																currentGeoPoint,
																"", false);
											} else {
												inputToTextView
														.setText(place);
												mapView
														.setTripMarker(
																currentGeoPoint,
																place, false);
											}

											toLoc = false;
										}
										// Every choice resets the date picker and opens the
										// planner panel if it is hidden, so editing can continue
										// there.
										mDateTimePicker.reset();
										dialog.dismiss();
										if (!tripPlannerMainPannel.isVisible) {
											tripPlannerMainPannel.show();
										}
									}
								});
						Button button = (Button) dialog
								.findViewById(R.id.ButtonCancel);
						button.setTypeface(FontsManager.getBoldFont());
						if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
							button.setText("Annuler");
						else
							button.setText("Cancel");
						button.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						// Empty name: the same dialog, but the inputs and the marker label always
						// use place.
						final Dialog dialog = new Dialog(getParent());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.trip_dialog);
						dialog.setCancelable(true);
						TextView titleTextView = (TextView) dialog
								.findViewById(R.id.title);
						titleTextView.setTypeface(FontsManager.getBoldFont());
						titleTextView.setTextSize(17);
						titleTextView.setText(place);
						ListView tripList = (ListView) dialog
								.findViewById(R.id.TripListView);
						((TextView) dialog.findViewById(R.id.title))
								.setTypeface(FontsManager.getBoldFont());
						((TextView) dialog.findViewById(R.id.title))
								.setTextColor(Color.WHITE);
						((TextView) dialog.findViewById(R.id.title))
								.setTextSize(17);
						if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
							((TextView) dialog.findViewById(R.id.title))
									.setText("Planificateur");
							addressOptions = new String[] { "Point de départ",
									"Point d'arrivée" };
						} else {
							((TextView) dialog.findViewById(R.id.title))
									.setText("Trip Planner");
							addressOptions = new String[] { "Departure point",
									"Arrival point" };
						}
						tripList.setAdapter(new AddressMarkerListAdapter());
						tripList
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> arg0,
											View arg1, int position, long arg3) {
										if (position == 0) {
											fromLoc = true;
											inputFromTextView.setText(place);
											inputFromTextView
													.setTextColor(Color.GREEN);
											fromAddressListView
													.setVisibility(View.GONE);
											requestMain
													.setFromValue(currentGeoPoint);
											mapView.setTripMarker(
													currentGeoPoint, place,
													true);
											fromLoc = false;
										} else if (position == 1) {
											toLoc = true;
											inputToTextView
													.setTextColor(Color.GREEN);
											inputToTextView.setText(place);
											toAddressListView
													.setVisibility(View.GONE);
											requestMain
													.setToValue(currentGeoPoint);
											mapView.setTripMarker(
													currentGeoPoint, place,
													false);
											toLoc = false;
										}
										mDateTimePicker.reset();
										dialog.dismiss();
										if (!tripPlannerMainPannel.isVisible) {
											tripPlannerMainPannel.show();
										}
									}
								});
						Button button = (Button) dialog
								.findViewById(R.id.ButtonCancel);
						button.setTypeface(FontsManager.getBoldFont());
						if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
							button.setText("Annuler");
						else
							button.setText("Cancel");
						button.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onClearPopupFromMap() {
			}
		});
		
		// Seeds the request with the picker's current moment, split by fullDateToParams into the
		// "date" and "time" entries.
		initDateTimeMenu();
		HashMap<String, String> hm = DateTimeUtils.fullDateToParams(DateTimeUtils.fullDateToString(mDateTimePicker.getDateTime()));
		requestMain.setDate(hm.get("date"));
		requestMain.setTime(hm.get("time"));
		// Shown at once, so the planner panel is open when the screen first appears.
		tripPlannerMainPannel = new TripPlannerMainPanel();
		tripPlannerMainPannel.show();
	}

	/**
	 * Reads locale, which only onResume assigns, so a resume must come first; each call replaces
	 * the dialog held in the field.
	 */
	public void showProgressDialog() {
		progressDialog = new ProgressDialog(getParent());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		String message = "";
		if (locale.equalsIgnoreCase("fr"))
			message = "Requête d'itinéraire en cours, un instant s.v.p...";
		else 
			message = "Trip request in progress, please wait...";
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * The argument is a status word. "no-trip-returned" adds a long toast; the other
	 * known words only close the dialog. Nothing happens unless the dialog is showing, so a status
	 * sent with no dialog open shows no toast.
	 */
	public void closeProgressDialog(String status) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				if (status.equalsIgnoreCase("null")) {
					// trip display sucessfull;
				} else if (status.equalsIgnoreCase("depart")) {
				} else if (status.equalsIgnoreCase("destination")) {
				} else if (status.equalsIgnoreCase("no-internet")) {
					// no internet do nothing
				} else if (status.equalsIgnoreCase("no-trip-returned")) {
					//No trips
					if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
						Toast.makeText(getParent(), "Aucun trajet à été retourné, vérifier l'information au point de départ et d'arrivée.", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getParent(), "No trip was returned, check the information at the point of departure and arrival.", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Required by MapActivity; true reports that the map shows route information.
	 */
	protected boolean isRouteDisplayed() {
		return true;
	}

	/**
	 * Sets the picker class's static start date to the current date; the request is not touched.
	 */
	public void resetDateTimeMenu() {
		DateTimePicker.setStartDate(DateTimeUtils.getCurrentDate());
	}

	/**
	 * Builds the date and time dialog once. Set copies the picked moment into the request as date
	 * and time strings, Cancel leaves the request as it is, and Reset only resets the picker.
	 */
	private void initDateTimeMenu() {
		mDateTimeDialog = new Dialog(getParent());
		mDateTimeDialogView = (RelativeLayout)getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		mDateTimePicker = (DateTimePicker)mDateTimeDialogView.findViewById(R.id.DateTimePicker);
		//Time in 12 or 24 h
		String timeFormat = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
		// The system setting reads "24" for 24-hour time; null or any other value gives the
		// 12-hour picker.
		boolean use24HourView = timeFormat != null && timeFormat.equals("24");
		((Button)mDateTimeDialogView.findViewById(R.id.SetDateTime)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick( View v )
			{
				Date date = mDateTimePicker.getDateTime();
				String fulldate = DateTimeUtils.fullDateToString(date);
				HashMap<String, String> hm = DateTimeUtils.fullDateToParams(fulldate);
				requestMain.setDate(hm.get("date"));
				requestMain.setTime(hm.get("time"));
				mDateTimeDialog.dismiss();
			}
		});
		((Button)mDateTimeDialogView.findViewById(R.id.CancelDialog)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				mDateTimeDialog.cancel();
			}
		});

		 
		((Button)mDateTimeDialogView.findViewById(R.id.ResetDateTime)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				  mDateTimePicker.reset();
			}
		});
		
		mDateTimePicker.setIs24HourView(use24HourView);
		mDateTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDateTimeDialog.setContentView(mDateTimeDialogView);
	}

	private void showDateTimeMenu() {
		mDateTimeDialog.show();
	}

	/**
	 * Moves currentStep by one, staying between 0 and totalSteps minus 1. With 3 steps at index 2,
	 * "next" stays at 2; at 0, "back" stays at 0. Any other word is ignored, and nothing is
	 * redrawn here.
	 */
	public void stepViewSwitcher(String direction) {
		if (direction.equalsIgnoreCase("next")) {
			if ((currentStep+1) <= (totalSteps-1))
				currentStep = currentStep + 1;
		} else if (direction.equalsIgnoreCase("back")) {
			if ((currentStep-1) >= 0)
				currentStep = currentStep - 1;
		}
	}

	/**
	 * Removes every overlay from the map, not only the route, then empties and hides the steps
	 * panel.
	 */
	public static void closeTripPlanner() {
		mapView.getOverlays().clear();
		mapView.invalidate();
		mapView.updateBounds();
		stepsPanel.setVisibility(View.GONE);
		stepsPanel.removeAllViewsInLayout();
	}

	/**
	 * Takes the returned trips; tripsList and sumList must be parallel, trip i in both. With trips
	 * it keeps both lists, resets the indexes, opens the trip list and shows the bottom bar. With
	 * none it resets and hides the step UI. Either way compute is re-enabled and the progress
	 * dialog closed with "null", which adds no toast.
	 */
	public void setupStepsPannel(ArrayList<TripStep[]> tripsList, ArrayList<TripSummary>  sumList) {
		if (tripsList.size() > 0) {
			summaryList = sumList;
			this.tripsList = tripsList;
			tripIndex = 0;
			currentStep = 0;
			onTP = true;
			showTripListDialog();
			tripOptionButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			onTP = false;
			tripIndex = 0;
			currentStep = 0;
			totalSteps = 0;
			stepsPanel.removeAllViewsInLayout();
			stepsPanel.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
		}
		computeButton.setEnabled(true);
		closeProgressDialog("null");
	}
	
	/**
	 * Replaces all map overlays with the chosen trip's route: start and end markers at the first
	 * and last path points, then one RouteOverlay per consecutive pair, so n points give n-1
	 * segments. It expects at least two points so the loop can set the bounds.
	 */
	private void drawPathForTripAtPosition(int position) {
		mapView.getOverlays().clear();
		// canDraw stays false until prepareTripStepViewForTripAtPosition finishes.
		LoadMapItems.canDraw = false;
		tripIndex = position;
		List<GeoPoint> geoAL = summaryList.get(position).tripPath;
		// routeOverlays is the map's own list, so whatever is added to it is drawn on the map.
		routeOverlays = mapView.getOverlays();
		routeOverlays.clear();
		
		//Setting up trip start marker
		Drawable marker = getParent().getResources().getDrawable(R.drawable.icon_point_depart);
		marker.setBounds(0, 25, 25, 0);
		AddressItemizedOverlay aio = new AddressItemizedOverlay(marker, mapView, "", true, true);
		aio.addItem(geoAL.get(0),"", "");
		AddressItemizedOverlay.addOverlayToList(aio);
		
		marker = getParent().getResources().getDrawable(R.drawable.icon_point_arrivee);
		marker.setBounds(0, 25, 25, 0);
		aio = new AddressItemizedOverlay(marker, mapView, "",false, true);
		aio.addItem(geoAL.get(geoAL.size()-1), "", "");
		AddressItemizedOverlay.addOverlayToList(aio);
		
		mapView.updateBounds();
		
		/* compute outer bounds */
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;
		// Both ends of every segment are folded into the bounds; inner points are seen twice,
		// which leaves min and max unchanged.
		for (int i = 1; i < geoAL.size(); i++) {
			routeOverlays.add(new RouteOverlay(geoAL.get(i - 1), geoAL.get(i), getParent().getResources().getColor(R.color.stmblue)));
			int lat = geoAL.get(i - 1).getLatitudeE6();
			int lon = geoAL.get(i - 1).getLongitudeE6();
			maxLatitude = Math.max(lat, maxLatitude);
			minLatitude = Math.min(lat, minLatitude);
			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
			lat = geoAL.get(i).getLatitudeE6();
			lon = geoAL.get(i).getLongitudeE6();
			maxLatitude = Math.max(lat, maxLatitude);
			minLatitude = Math.min(lat, minLatitude);
			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
		}
		// The centre is the midpoint in E6 units: latitudes 45,500,000 and 45,520,000 give
		// 45,510,000 and a span of 20,000. Sums stay below 2^31 because E6 latitudes are at most
		// 90,000,000 and longitudes at most 180,000,000 in magnitude.
		mapView.mapController.animateTo(new GeoPoint(
														(maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
				
		mapView.mapController.setCenter(new GeoPoint(
				(maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
		mapView.mapController
				.zoomToSpan(Math.abs(maxLatitude - minLatitude),
						Math.abs(maxLongitude - minLongitude));
		mapView.invalidate();
	}

	/**
	 * Does nothing before a route was first drawn; after that it clears drawPath and asks the map
	 * to refresh, leaving the overlay list itself alone.
	 */
	public void clearRoutePathOverlay() {
		if (routeOverlays != null) {
			drawPath = false;
			mapView.updateBounds();
		}
	}

	/**
	 * Builds one step view per step of the trip, hides the planner panel and shows only the first
	 * view; swipes swap in the others. WALK and WALK_STEP both use the walk step view, and a step
	 * of any other type gets no view.
	 */
	private void prepareTripStepViewForTripAtPosition(int position) {
		stepsPanel.removeAllViewsInLayout();
		tripPlannerMainPannel.hide();
		stepsPanel.setVisibility(View.VISIBLE);
		currentStepList = tripsList.get(position);
		tripStepViews = new ArrayList<View>();
		final GestureDetector stepViewGestureDetector = new GestureDetector(new StepGestureListener());
		// Every touch on a step view is consumed, with true returned whether or not the detector
		// saw a fling, so the step panel keeps the gesture instead of the map.
		OnTouchListener stepViewGestureListener = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (stepViewGestureDetector.onTouchEvent(event)) {
					return true;
				}
				return true;
			}
		};
		for (TripStep ts : currentStepList) {
			if (ts.getContentType() == TripStep.STEP_TYPE_START) {
				TripStartView startView = (TripStartView)getLayoutInflater().inflate(R.layout.tripstartview, null);
				// The start view also gets the trip summary and its mode sequence.
				startView.init((TripStart)ts.getContent(), summaryList.get(position), summaryList.get(position).tripSequence, getParent());
				startView.setOnTouchListener(stepViewGestureListener);
				tripStepViews.add(startView);
			} else if (ts.getContentType() == TripStep.STEP_TYPE_BUS) {
				BusStepView bsv = (BusStepView)getLayoutInflater().inflate(R.layout.busstepview, null);
				bsv.init((BusStep)ts.getContent());
				bsv.setOnTouchListener(stepViewGestureListener);
				tripStepViews.add(bsv);
			} else if (ts.getContentType() == TripStep.STEP_TYPE_SUBWAY) {
				SubwayStepView ssv = (SubwayStepView)getLayoutInflater().inflate(R.layout.subwaystepview, null);
				ssv.init((SubwayStep)ts.getContent());
				ssv.setOnTouchListener(stepViewGestureListener);
				tripStepViews.add(ssv);
			} else if (ts.getContentType() == TripStep.STEP_TYPE_TRAIN) {
				TrainStepView tsv = (TrainStepView)getLayoutInflater().inflate(R.layout.trainstepview, null);
				tsv.init((TrainStep)ts.getContent());
				tsv.setOnTouchListener(stepViewGestureListener);
				tripStepViews.add(tsv);
			} else if (ts.getContentType() == TripStep.STEP_TYPE_WALK_STEP) {
				WalkStepView wsv = (WalkStepView)getLayoutInflater().inflate(R.layout.walkstepview, null);
				wsv.init((WalkStep)ts.getContent());
				wsv.setOnTouchListener(stepViewGestureListener);
				tripStepViews.add(wsv);
			} else if (ts.getContentType() == TripStep.STEP_TYPE_WALK) {
				WalkStepView wsv = (WalkStepView)getLayoutInflater().inflate(R.layout.walkstepview, null);
				wsv.init((WalkStep)ts.getContent());
				wsv.setOnTouchListener(stepViewGestureListener);
				tripStepViews.add(wsv);
			} else if (ts.getContentType() == TripStep.STEP_TYPE_END) {
				TripEndView tev = (TripEndView)getLayoutInflater().inflate(R.layout.tripendview, null);
				tev.init((TripEnd)ts.getContent());
				tev.setOnTouchListener(stepViewGestureListener);
				tripStepViews.add(tev);
			}
		}
		// Shows the first built view.
		stepsPanel.addView(tripStepViews.get(0));
		LoadMapItems.canDraw = true;
	}

	/**
	 * Animates the current view out, and when that ends empties the panel and brings in the view
	 * at position. true means forward (out to the left, then showNextViewAtPosition); false means
	 * backward (out to the right, then showPreviousViewAtPosition).
	 */
	private void showTripStepAtPosition(final int position, boolean direction) {
		Animation appearFromRight = AnimationUtils.loadAnimation(this, R.anim.appear_right);
		appearFromRight.setFillAfter(true);
		Animation disappearToRight = AnimationUtils.loadAnimation(this, R.anim.disappear_right);
		disappearToRight.setFillAfter(true);
		disappearToRight.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				stepsPanel.removeAllViews();
				showPreviousViewAtPosition(position);
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationStart(Animation arg0) {
			}
		});

		Animation appearFromLeft = AnimationUtils.loadAnimation(this, R.anim.appear_left);
		appearFromLeft.setFillAfter(true);
		Animation disappearToLeft = AnimationUtils.loadAnimation(this, R.anim.disappear_left);
		disappearToLeft.setFillAfter(true);
		disappearToLeft.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				stepsPanel.removeAllViews();
				showNextViewAtPosition(position);
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationStart(Animation arg0) {
			}
		});

		if (direction) {
			View view = stepsPanel.getChildAt(0);
			view.startAnimation(disappearToLeft);
		} else {
			View view = stepsPanel.getChildAt(0);
			view.startAnimation(disappearToRight);
		}
	}

	/**
	 * Adds the step view with an appear animation. Only when that animation ends does the map move
	 * to the step's point at zoom 19, so the map follows the panel.
	 */
	private void showNextViewAtPosition(final int position) {
		Animation appearFromRight = AnimationUtils.loadAnimation(this, R.anim.appear_right);
		appearFromRight.setFillAfter(true);
		appearFromRight.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				mapView.mapController.animateTo(currentStepList[position].getGeoPoint());
				mapView.mapController.setZoom(19);
				mapView.mapController.setCenter(currentStepList[position].getGeoPoint());
				mapView.updateBounds();
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationStart(Animation arg0) {
			}
		});
		View view = tripStepViews.get(position);
		view.setAnimation(appearFromRight);
		stepsPanel.addView(view);
	}

	/**
	 * Same as showNextViewAtPosition, with the left-side appear animation.
	 */
	private void showPreviousViewAtPosition(final int position) {
		Animation appearFromLeft = AnimationUtils.loadAnimation(this, R.anim.appear_left);
		appearFromLeft.setFillAfter(true);
		appearFromLeft.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation arg0) {
				mapView.mapController.animateTo(currentStepList[position].getGeoPoint());
				mapView.mapController.setZoom(19);
				mapView.mapController.setCenter(currentStepList[position].getGeoPoint());
				mapView.updateBounds();
			}
			public void onAnimationRepeat(Animation arg0) {
			}
			public void onAnimationStart(Animation arg0) {
			}
		});
		View view = tripStepViews.get(position);
		view.setAnimation(appearFromLeft);
		stepsPanel.addView(view);
	}

	/**
	 * Lists the returned trips. Choosing one draws its route, builds its step views and shows the
	 * close button, while New trip tears the trip view down and reopens an empty planner. It also
	 * wires and shows the favorites button from the activity layout, which names the current trip
	 * and saves it.
	 */
	private void showTripListDialog() {
		resetDateTimeMenu();
		final Dialog dialog = new Dialog(getParent());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.trip_dialog);
		dialog.setCancelable(true);
		((Button)dialog.findViewById(R.id.ButtonNewTrip)).setVisibility(View.VISIBLE);
		((Button)dialog.findViewById(R.id.ButtonNewTrip)).setTypeface(FontsManager.getBoldFont());
		((Button)dialog.findViewById(R.id.ButtonNewTrip)).setEllipsize(TruncateAt.MARQUEE);
		((Button)dialog.findViewById(R.id.ButtonNewTrip)).setSingleLine(true);
		((Button)dialog.findViewById(R.id.ButtonNewTrip)).setSelected(true);
		((Button)dialog.findViewById(R.id.ButtonNewTrip)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTP = false;
				AddressItemizedOverlay.addressList.clear();
				mapView.updateBounds();
				// Empties the path list of the displayed trip.
				summaryList.get(tripIndex).tripPath.clear();
				mapView.updateBounds();
				stepsPanel.removeAllViewsInLayout();
				stepsPanel.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
				tripPlannerMainPannel.show();
				// Clearing the inputs fires their watchers with fromLoc and toLoc false. A length
				// of 0 is under 5, so the watchers remove the start and destination markers.
				inputFromTextView.setText("");
				inputToTextView.setText("");
				requestMain.clearFromValue();
				requestMain.clearToValue();
				clearRoutePathOverlay();
				mapView.removeStartMarker();
				mapView.removeDestinationMarker();
				mapView.updateBounds();
				tripIndex = 0;
				currentStep = 0;
				totalSteps = 0;
				onTP = false;
				drawPath = false;
				clearRoutePathOverlay();
				MapMainActivity.closeTripPlanner();
				dialog.dismiss();
				mapView.updateBounds();
			}
		});
		((TextView)dialog.findViewById(R.id.title)).setTextSize(17);
		((TextView)dialog.findViewById(R.id.title)).setTypeface(FontsManager.getBoldFont());
		((TextView)dialog.findViewById(R.id.title)).setTextColor(Color.WHITE);
		// Plural title for more than one trip: 2 trips give "Trips", 1 gives "Trip".
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			if (summaryList.size() > 1)
				((TextView)dialog.findViewById(R.id.title)).setText("Trajets");	
			else
				((TextView)dialog.findViewById(R.id.title)).setText("Trajet");
			((Button)dialog.findViewById(R.id.ButtonNewTrip)).setText("Nouveau trajet");
		} else {
			if (summaryList.size() > 1)
				((TextView)dialog.findViewById(R.id.title)).setText("Trips");	
			else 
				((TextView)dialog.findViewById(R.id.title)).setText("Trip");
			((Button)dialog.findViewById(R.id.ButtonNewTrip)).setText("New trip");
		}
		ListView tripList = (ListView)dialog.findViewById(R.id.TripListView);
		tripList.setAdapter(new TripListAdapter());
		tripList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The route is drawn before the step views are built, and both read the same
				// position in their parallel lists.
				LoadMapItems.canDraw = false;
				tripIndex = 0;
				onTP = true;
				currentStep = 0;
				totalSteps = 0;
				drawPath = true;
				drawPathForTripAtPosition(position);
				prepareTripStepViewForTripAtPosition(position);
				tripCloseButton.setVisibility(View.VISIBLE);
				dialog.cancel();
			}
		});
		
		ImageView favoriteButton = (ImageView)findViewById(R.id.favoritesButton);
		favoriteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				assignNameToFavorite();
			}
		});
		favoriteButton.setVisibility(View.VISIBLE);
		
		Button button = (Button)dialog.findViewById(R.id.ButtonCancel);
		button.setTypeface(FontsManager.getBoldFont());
		if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
			button.setText("Annuler");
		else
			button.setText("Cancel");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Name typed in assignNameToFavorite, kept in a field because the folder callback in onResume
	 * builds the favorite after that dialog has closed.
	 */
	private String favoriteName = "";

	/**
	 * One row per summary: start and end times, duration in parentheses, total fares and the mode
	 * sequence. Rows are inflated fresh on every call rather than reused from convertView.
	 */
	private class TripListAdapter extends BaseAdapter {
		public int getCount() {
			return summaryList.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			View res = getLayoutInflater().inflate(R.layout.tripcellrow, parent, false);
			TextView tripDeparture = (TextView) res.findViewById(R.id.tripDeparture);
			tripDeparture.setTypeface(FontsManager.getBoldFont());
			tripDeparture.setTextSize(17);
			TextView tripDuration = (TextView) res.findViewById(R.id.tripDuration);
			tripDuration.setTypeface(FontsManager.getBoldFont());
			TextView tripFare = (TextView) res.findViewById(R.id.tripFare);
			tripFare.setTypeface(FontsManager.getRegularFont());
			tripDuration.setText("(" + summaryList.get(position).duration + ")");
			tripDeparture.setText(summaryList.get(position).startTime + " - " + summaryList.get(position).endTime);
			tripFare.setText(summaryList.get(position).getTotalFares());
			TripSequenceLayout tripSequence = (TripSequenceLayout) res.findViewById(R.id.sequenceLayout);
			tripSequence.initWithTripSequence(summaryList.get(position).tripSequence, getParent(), false);
			return res;
		}
	}

	/**
	 * Asks where to store the trip favorite called name. Same row rule as the folder callback in
	 * onResume: row 0 is the top level, any other row names a folder.
	 */
	private void addTripToFavorite(final String name) {
		String nFolder = "";
		String sTitle = "";
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			nFolder = "Nouveau dossier";
			sTitle = "Où voulez-vous ajouter ce favoris?";
		} else {
			nFolder = "New folder";
			sTitle = "Where do you want to add this favorite?";
		}
		final String[] folders = favoritesManager.getFoldersNames(CfgManager.LOCALE);
		final Dialog dialog = new Dialog(getParent()); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.favorites_dialog);
		final ListView folderList = (ListView)dialog.findViewById(R.id.DialogListView);
		
		TextView titleTextView = (TextView)dialog.findViewById(R.id.title);
		titleTextView.setTextSize(17);
		titleTextView.setTypeface(FontsManager.getBoldFont());
		titleTextView.setPadding(4, 5, 4, 5);
		titleTextView.setText(sTitle);
		folderList.setAdapter(new FolderListAdapter(folders, this));
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position == 0) {
					favoritesManager.addItem(new FavoriteObject(FavoriteObject.TYPE_TRIP, new TripFav(requestMain.getFromSave(), 
																							   requestMain.getToSave(), 
																							   name, 
																							   requestMain.getSavedFromGeoPoint(), 
																							   requestMain.getSavedToGeoPoint())));
				} else {
					favoritesManager.addItemToFolder(folders[position], new FavoriteObject(FavoriteObject.TYPE_TRIP, new TripFav(requestMain.getFromSave(), 
																										  requestMain.getToSave(), 
																										  name, 
																										  requestMain.getSavedFromGeoPoint(), 
																										  requestMain.getSavedToGeoPoint())));
				}
				dialog.dismiss();
			}
		});
		Button newFolderButton = (Button)dialog.findViewById(R.id.ButtonNewFolder);
		newFolderButton.setTypeface(FontsManager.getBoldFont());
		newFolderButton.setTextSize(15);
		newFolderButton.setText(nFolder);
		newFolderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				addFolder();
				dialog.dismiss();
			}
		});
		Button cancelButton = (Button)dialog.findViewById(R.id.ButtonCancel);
		cancelButton.setTypeface(FontsManager.getBoldFont());
		cancelButton.setTextSize(15);
		if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
			cancelButton.setText("Annuler");
		else
			cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * A blank or whitespace-only name closes the dialog without saving; otherwise the trimmed name
	 * goes into favoriteName and the folder chooser opens.
	 */
	private void assignNameToFavorite() {
		String sTitle = "";
		if (CfgManager.LOCALE.equalsIgnoreCase("fr")) {
			sTitle = "Veuillez donner un nom pour ce trajet.";
		} else {
			sTitle = "Give a name for this trip.";
		}
		final Dialog dialog = new Dialog(getParent()); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.favorite_edition);

		final EditText folderEditText = (EditText) dialog.findViewById(R.id.folderName);

		TextView titleTextView = (TextView)dialog.findViewById(R.id.title);
		titleTextView.setTextSize(17);
		titleTextView.setTypeface(FontsManager.getBoldFont());
		titleTextView.setPadding(4, 5, 4, 5);
		titleTextView.setText(sTitle);

		Button newFolderButton = (Button)dialog.findViewById(R.id.ButtonConfirm);
		newFolderButton.setTypeface(FontsManager.getBoldFont());	
		newFolderButton.setTextSize(15);
		newFolderButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				removeSoftKeyboard(folderEditText);
				if (folderEditText.getText().toString().trim().length() > 0) {
					favoriteName = folderEditText.getText().toString().trim();
					addTripToFavorite(favoriteName);
				}
				dialog.dismiss();
			}
		});

		Button cancelButton = (Button)dialog.findViewById(R.id.ButtonCancel);
		cancelButton.setTypeface(FontsManager.getBoldFont());	
		cancelButton.setTextSize(15);
		if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
			cancelButton.setText("Annuler");
		else
			cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
    
    /**
     * Moves the map to the user's location.
     */
    public void showUserPositionMenu(String title) {
    	mapView.goToUserLocation();
    }

    /**
     * Toggles the planner panel between shown and hidden.
     */
    public static void showTripConsole() {
		if (tripPlannerMainPannel.isVisible) {
			tripPlannerMainPannel.hide();
		} else {
			tripPlannerMainPannel.show();			
		}
	}

	public static void hideTripConsole() {
		tripPlannerMainPannel.hide();
	}
	
	/**
	 * Hides the keyboard of the window the given input belongs to.
	 */
	public void removeSoftKeyboard(EditText input) {
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
	
	/**
	 * Panel with the departure and arrival inputs, their suggestion lists, shortcut icons, and the
	 * mode, reverse, date and compute buttons. Its constructor also assigns the activity fields
	 * inputFromTextView, inputToTextView, modeButton, mapTarget, dateTimeButton and computeButton,
	 * so it must run before onResume or any popup uses them.
	 */
	class TripPlannerMainPanel {
		View plannerMainPanel;
		boolean isVisible=false;

		TripPlannerMainPanel() {
			ViewGroup parent = (ViewGroup) mapView.getParent();
			plannerMainPanel = getLayoutInflater().inflate(R.layout.tripplanner_mainpanel, parent, false);
			// A tap on the panel background hides the keyboard.
			plannerMainPanel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					removeSoftKeyboard(inputFromTextView);
					removeSoftKeyboard(inputToTextView);
				}
			});
			
			ImageView fromUserPosition = (ImageView) plannerMainPanel.findViewById(R.id.fromUserPositionIMG);
			fromUserPosition.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					try {
						// Acts only when a user location is known; the input shows the map view's
						// text form of that location.
						if (mapView.getUserLocation() != null) {
							fromLoc = true;
							inputFromTextView.setText(mapView.getUserLocationToString());
							requestMain.setFromValue(mapView.getUserLocation());
							inputFromTextView.setTextColor(Color.GREEN);
							mapView.setTripMarker(mapView.getUserLocation(), "", true);
							fromLoc = false;
							fromAddressListView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Opens the favorites picker for departure; the pick comes back through the listener
			// registered in onResume.
			ImageView fromFavorites = (ImageView) plannerMainPanel.findViewById(R.id.fromFavoritesIMG);
			fromFavorites.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					//Favorite picker
					Intent intent = new Intent(getParent(), FavoritesPickerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("DEPARTURE", true);
					intent.putExtras(bundle);
					onFavoriteModal = true;
					getParent().startActivity(intent);
				}
			});
			
			// Same for arrival, with DEPARTURE false.
			ImageView toFavorites = (ImageView) plannerMainPanel.findViewById(R.id.toFavoritesIMG);
			toFavorites.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					//Favorite picker
					Intent intent = new Intent(getParent(), FavoritesPickerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("DEPARTURE", false);
					intent.putExtras(bundle);
					onFavoriteModal = true;
					getParent().startActivity(intent);
				}
			});
			
			ImageView toUserPosition = (ImageView) plannerMainPanel.findViewById(R.id.toUserPositionIMG);
			toUserPosition.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					try {
						toLoc = true;
						if (mapView.getUserLocation() != null) {
							toLoc = true;
							inputToTextView.setText(mapView.getUserLocationToString());
							requestMain.setToValue(mapView.getUserLocation());
							inputToTextView.setTextColor(Color.GREEN);
							toAddressListView.setVisibility(View.GONE);
							mapView.setTripMarker(mapView.getUserLocation(), "", false);
							toLoc = false;
						}
						toLoc = false;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			//Mode
			modeButton = (Button) plannerMainPanel.findViewById(R.id.tripMode);
			modeButton.setTypeface(FontsManager.getBoldFont());
	        if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
		        modeButton.setText("Départ");
	        else
	        	modeButton.setText("Depart");
	
			// Swaps departure and arrival. The from point is saved first because clearFromValue
			// runs before the swap. A side left with no point turns red and loses its marker: with
			// only A set as departure, arrival becomes A in green, and departure gets the old
			// arrival text in red with no marker. Both flags stay raised so the swapped texts
			// start no searches.
			Button reverseButton = (Button) plannerMainPanel.findViewById(R.id.reverse);
			reverseButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					fromLoc = true;
					toLoc = true;
					String temp = "";
					GeoPoint tempGeoPoint = null;
					if (requestMain.getFromValue() != null)
						tempGeoPoint = requestMain.getFromValue();
					temp = inputFromTextView.getText().toString();
					requestMain.clearFromValue();
					inputFromTextView.setText(inputToTextView.getText().toString());
					if (requestMain.getToValue() != null) {
						requestMain.setFromValue(requestMain.getToValue());
						inputFromTextView.setTextColor(Color.GREEN);
					} else
					{
						mapView.removeStartMarker();
						inputFromTextView.setTextColor(Color.RED);
					}
					requestMain.clearToValue();
					inputToTextView.setText(temp);
					if (tempGeoPoint != null) {
						requestMain.setToValue(tempGeoPoint);
						inputToTextView.setTextColor(Color.GREEN);
					}	else
					{
						mapView.removeDestinationMarker();
						inputToTextView.setTextColor(Color.RED);
					}
					if (requestMain.getFromValue() != null) {
						mapView.setTripMarker(requestMain.getFromValue(), "", true);
					}
					if (requestMain.getToValue() != null) {
						mapView.setTripMarker(requestMain.getToValue(), "", false);
					}
					fromLoc = false;
					toLoc = false;
				}
			});
			
			// Found among the activity's views, not the panel's. A tap sets place to the map
			// centre in degrees, e.g. 45508888 E6 becomes 45.508888, giving
			// "45.508888,-73.554167", then marks that point as a searched location.
			mapTarget = (ImageView) findViewById(R.id.mapTarget);
			mapTarget.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					place =  mapView.getMapCenter().getLatitudeE6()/1E6  + "," + mapView.getMapCenter().getLongitudeE6()/1E6;
					mapView.goToSearchedLocation(false, mapView.getMapCenter());
				}
			});
			
	        // Toggles between departing at and arriving by; the label records the state that
	        // onResume reads back.
	        modeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					String status = modeButton.getText().toString();
			        if (status.equalsIgnoreCase("Départ") | status.equalsIgnoreCase("Depart")) {
				        if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
				        	modeButton.setText("Arrivée");
				        else
				        	modeButton.setText("Arrive");
						requestMain.setArriveBy(true);
			        } else {
				        if (CfgManager.LOCALE.equalsIgnoreCase("fr"))
				        	modeButton.setText("Départ");
				        else
				        	modeButton.setText("Depart");
						requestMain.setArriveBy(false);
			        }
				}
			});

	        inputFromTextView = (EditText) plannerMainPanel.findViewById(R.id.frominput);
			fromAddressListView = (ListView) plannerMainPanel.findViewById(R.id.fromListView);
			// Each row carries its AddressResult as its tag. The pick mutes the watcher while
			// writing the name, sets the departure point and marker, and hides the list and the
			// keyboard.
			fromAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					AddressResult result = (AddressResult) arg1.getTag();
					fromLoc = true;
					inputFromTextView.setTextColor(Color.GREEN);
					inputFromTextView.setText(result.getAddressName());
					fromLoc = false;
					requestMain.setFromValue(result.getGeoPoint());
					fromAddressListView.setVisibility(View.GONE);
					mapView.setTripMarker(result.getGeoPoint(), result.getAddressName(), true);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputFromTextView.getWindowToken(), 0);
				}
			});

			toAddressListView = (ListView) plannerMainPanel.findViewById(R.id.toListView);
			toAddressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					AddressResult result = (AddressResult) arg1.getTag();
					toLoc = true;
					inputToTextView.setTextColor(Color.GREEN);
					inputToTextView.setText(result.getAddressName());
					toLoc = false;
					requestMain.setToValue(result.getGeoPoint());
					toAddressListView.setVisibility(View.GONE);
					mapView.setTripMarker(result.getGeoPoint(), result.getAddressName(), false);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputFromTextView.getWindowToken(), 0);
				}
			});
			
			// With fromLoc false, typing turns the text black; five or more characters start a
			// FROM search, and fewer remove the start marker. The departure point itself stays
			// until a search reports no match.
			inputFromTextView.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!fromLoc) {
						inputFromTextView.setTextColor(Color.BLACK);
						if (s.toString().length() > 4) {
							addressFinder.startSearch(s.toString(), SearchType.FROM);
						} else {
							mapView.removeStartMarker();
						}
					}
				}
			});

			// Same rules for arrival: TO searches, the destination marker, and toLoc as the guard.
			inputToTextView = (EditText) plannerMainPanel.findViewById(R.id.toinput);
			inputToTextView.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!toLoc) {
						inputToTextView.setTextColor(Color.BLACK);
						if (s.toString().length() > 4) {
							addressFinder.startSearch(s.toString(), SearchType.TO);
						} else {
							mapView.removeDestinationMarker();
						}
					}
				}
			});

			dateTimeButton = (Button) plannerMainPanel.findViewById(R.id.tripDate);
			dateTimeButton.setTypeface(FontsManager.getBoldFont());
			// Hides both keyboards before opening the date and time dialog built in
			// initDateTimeMenu.
			dateTimeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					removeSoftKeyboard(inputFromTextView);
					removeSoftKeyboard(inputToTextView);
					showDateTimeMenu();
				}
			});

			computeButton = (Button) plannerMainPanel.findViewById(R.id.tripCompute);
			computeButton.setTypeface(FontsManager.getBoldFont());
			// Disabled at once so repeated taps send no second request; requestTrip or the result
			// methods re-enable it.
			computeButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					computeButton.setEnabled(false);
					removeSoftKeyboard(inputFromTextView);
					removeSoftKeyboard(inputToTextView);
					requestTrip();
				}
			});
		}

		View getView() {
			return plannerMainPanel;
		}

		/**
		 * Adds the panel only when it is not attached. isVisible is set before stopPanel.ajust, so
		 * the stop popup picks its position with the panel counted as showing.
		 */
		void show() {
			if (isVisible == false) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				isVisible = true;
				
				if (stopPanel.isVisible)
					stopPanel.ajust();
				
				((ViewGroup) mapView.getParent()).addView(plannerMainPanel, lp);
			}
		}

		/**
		 * isVisible is cleared before ajust, so the stop popup moves as if the panel were already
		 * gone.
		 */
		void hide() {
			((ViewGroup) mapView.getParent()).removeView(plannerMainPanel);
			isVisible = false;
			if (stopPanel.isVisible)
				stopPanel.ajust();
		}
	}
	
	/**
	 * Two-row chooser over addressOptions: row 0 gets the departure icon, every other row the
	 * arrival icon.
	 */
	private class AddressMarkerListAdapter extends BaseAdapter {
		public AddressMarkerListAdapter() {
		}
		public int getCount() {
			return addressOptions.length;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			View res = getLayoutInflater().inflate(R.layout.marker_row, parent, false);
			if (position == 0)
				((ImageView) res.findViewById(R.id.markerImage)).setImageDrawable(getParent().getResources().getDrawable(R.drawable.icon_point_depart));
			else 
				((ImageView) res.findViewById(R.id.markerImage)).setImageDrawable(getParent().getResources().getDrawable(R.drawable.icon_point_arrivee));
			TextView arrivalDepartureTextView = (TextView)res.findViewById(R.id.tripQualifier);
			arrivalDepartureTextView.setTypeface(FontsManager.getBoldFont());
			arrivalDepartureTextView.setText(addressOptions[position]);
			return res;
		}
	}
	
	/**
	 * Turns horizontal flings on a step view into step changes.
	 */
	class StepGestureListener extends SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		/**
		 * A fling counts when vertical drift is at most 250 px, horizontal travel over 120 px and
		 * horizontal speed over 200 px/s. Right to left (x 400 to 250, travel 150) advances, left
		 * to right goes back, and at either end of currentStepList nothing moves. Exceptions are
		 * swallowed and true is always returned.
		 */
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					if ((currentStep + 1) <= (currentStepList.length - 1)) {
						currentStep = currentStep + 1;
						showTripStepAtPosition(currentStep, true);
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if ((currentStep - 1) >= 0) {
						currentStep = currentStep - 1;
						showTripStepAtPosition(currentStep, false);
					}
				}
			} catch (Exception e) {
			}
			return true;
		}
	}

	/**
	 * Rows for the bus stop popup: one SmallBusView per bus in the list, each initialised with
	 * that bus and the stop.
	 */
	private class DialogListAdapter extends BaseAdapter {
		private Stop myStop; 
		private ArrayList<Bus> dialogBusList;

		public DialogListAdapter(ArrayList<Bus> busList, Stop stop) {
			dialogBusList = busList;
			myStop = stop;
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
			View row = getLayoutInflater().inflate(R.layout.small_bus_row, parent, false);
			Bus b = dialogBusList.get(position);
			SmallBusView bsdv = (SmallBusView) row.findViewById(R.id.bsdLayout);
			bsdv.init(b, myStop);
			return row;
		}
	}
}
