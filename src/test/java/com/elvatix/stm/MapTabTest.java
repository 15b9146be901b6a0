/*
 * Exercises the map and trip-planner tab through Robolectric: the stops and station overlays
 * loaded as the map moves, their popups, the departure and arrival panel with its suggestions,
 * computed trips and their step cards, saved trips, the tab's menu, plus a few rules of the stop
 * database and of the request builder checked directly. Each UI test calls openMap, which resets
 * static state kept by MapMainActivity, ISRMapView and LoadMapItems, starts the app and opens tab
 * 3; it then drives the map with simulated GPS fixes, touch events and clicks. Map loads finish
 * asynchronously, so the helpers poll through AppRun.waitFor and waitLoaded, and the @After method
 * waits for any load before the next test. Several checks read private or static fields by
 * reflection, among them requestMain, the stop id of each stop overlay and the trip response.
 */
package com.elvatix.stm;

import static com.elvatix.stm.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvatix.config.CfgManager;
import com.elvatix.db.DbPositionExtractor;
import com.elvatix.maputils.ISRMapView;
import com.elvatix.maputils.LoadMapItems;
import com.elvatix.maputils.StopItemizedOverlay;
import com.elvatix.otp.OTPRequest;
import com.elvatix.transitobj.StopCoords;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;

/**
 * The planner tab: the map with its stops, stations and popups, the planner panel, trips, their
 * favourites and the map menu, run as a user does on the sample data and the replacement servers.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

	/**
	 * In microdegrees: 45.5165 north, 73.565 west; used as the GPS fix and later as "my position".
	 */
	private static final GeoPoint BERRI = new GeoPoint(45516500, -73565000);

	/**
	 * Both are set by openMap; map is taken again when another path opens the map screen.
	 */
	private MainView main;
	private MapMainActivity map;

	@Test
	public void movingTheMapLoadsItsStopsAndAStopShowsItsBusesWithTheirNextPassages() throws Exception {
		openMap();
		// The first fix centres the map on BERRI and loads the stops in view; stopsShown reads
		// their ids from the overlays.
		fix(BERRI);
		assertEquals(set("52345", "52346", "52351"), stopsShown());
		// A finger moving right by 100 px brings the map west: 52350 comes in, 52346 goes out.
		drag(100, 0);
		assertEquals(set("52345", "52350", "52351"), stopsShown());

		// A tap is turned into pixels through the map's projection, here on the overlay of stop
		// 52345.
		tap(new GeoPoint(45516330, -73565650));
		View popup = shown(R.id.stopTitle);
		assertEquals("52345 Sherbrooke / Saint-Denis", ((TextView) popup.findViewById(R.id.stopTitle)).getText().toString());
		ListView buses = (ListView) popup.findViewById(R.id.busStopListView);
		// The passages arrive after the popup shows, so this waits for a first row whose busNext
		// text is filled.
		TextView next = AppRun.waitFor(() -> buses.getChildCount() > 0 && text(buses.getChildAt(0), R.id.busNext).length() > 0
				? (TextView) buses.getChildAt(0).findViewById(R.id.busNext) : null);
		assertEquals("24(est)", text(buses.getChildAt(0), R.id.busNumberD));
		// Three times of the form HH:MM joined by " - ", with a trailing space, e.g. "08:02 -
		// 08:17 - 08:32 ".
		assertTrue(next.getText().toString().matches("(\\d\\d:\\d\\d - ){2}\\d\\d:\\d\\d "));
		// The list, as laid out in the popup, has room for the passages line.
		idle();
		// The row's top inside the list plus the text's bottom inside the row must fit within the
		// list height.
		assertTrue(buses.getChildAt(0).getTop() + next.getBottom() <= buses.getHeight());
	}

	@Test
	public void bixiAndCommunautoStationsShowWhenTheSettingsTurnThemOn() throws Exception {
		CfgManager cfg = new CfgManager();
		// The saved values are kept so the finally block can write them back.
		boolean bixi = cfg.getMapShowBixiStatus(), communauto = cfg.getMapShowCommunautoStatus();
		try {
			openMap();
			// Turned on after the map opens; the fix and drag that follow trigger the loads that
			// draw the stations.
			cfg.setMapShowBixiState("true");
			cfg.setMapShowCommunautoState("true");
			fix(BERRI);
			// Moving the finger left by 60 px brings the map east.
			drag(-60, 0);
			tap(new GeoPoint(45517100, -73564500));
			View popup = shown(R.id.line1);
			assertEquals("Bixi Berri & Sherbrooke", text(popup, R.id.stop));
			assertEquals("Vélo(s) diponible: 7", text(popup, R.id.line1));
			assertEquals("Emplacement(s) disponible: 12", text(popup, R.id.line2));
			// The popup's next button starts an external view of the station page, caught by
			// startedIntent.
			popup.findViewById(R.id.next).performClick();
			assertEquals("https://montreal.bixi.com/stations/", startedIntent().getDataString());

			// The same popup view now shows the second kind of station.
			tap(new GeoPoint(45515800, -73562300));
			assertEquals("Communauto", text(popup, R.id.stop));
			assertEquals("Berri-UQAM (Émery)", text(popup, R.id.line1));
		} finally {
			cfg.setMapShowBixiState(String.valueOf(bixi));
			cfg.setMapShowCommunautoState(String.valueOf(communauto));
		}
	}

	@Test
	public void eachEndOfTheTripIsSetByAddressStopFavouritePositionOrMapTarget() throws Exception {
		openMap();
		fix(BERRI);
		// A typed stop code comes from the stops database, other text from the Geocoder.
		choose(R.id.frominput, R.id.fromListView, "52346", "ARRÊT DE BUS STM: 52346");
		choose(R.id.toinput, R.id.toListView, "Place des Arts", "Place des Arts, 175 rue Sainte-Catherine Ouest, Montréal");
		// e6 writes a point as latitude,longitude in microdegrees; the departure takes the stop's
		// coordinates from the database.
		assertEquals("45517260,-73564290", e6(request().getFromValue()));
		assertEquals("45508370,-73566390", e6(request().getToValue()));
		// Zoomed out, the stops go but both markers stay.
		waitLoaded();
		// At zoom 17 the drag's reload draws no stops, while the two address markers remain.
		MapMainActivity.mapView.getController().setZoom(17);
		drag(10, 0);
		assertEquals(2, count(MapMainActivity.mapView.getOverlays(), com.elvatix.maputils.AddressItemizedOverlay.class));
		// Reverse swaps the ends: the arrival's text moves to the departure and the stop's point
		// becomes the arrival.
		click(R.id.reverse);
		assertEquals("Place des Arts, 175 rue Sainte-Catherine Ouest, Montréal", text(map.findViewById(R.id.frominput)));
		assertEquals("45517260,-73564290", e6(request().getToValue()));

		// The favourites picker, for the departure, then its choice as the app's picker gives it.
		click(R.id.fromFavoritesIMG);
		Intent picker = startedIntent();
		assertEquals(FavoritesPickerActivity.class.getName(), picker.getComponent().getClassName());
		assertTrue(picker.getBooleanExtra("DEPARTURE", false));
		// The static selectionListener is called directly, as the picker activity calls it.
		FavoritesPickerActivity.selectionListener.onSelectionForDeparture("Station Berri UQAM", new GeoPoint(45515190, -73561050));
		assertEquals("Station Berri UQAM", text(map.findViewById(R.id.frominput)));
		assertEquals("45515190,-73561050", e6(request().getFromValue()));

		// The arrival takes the last fix, written in decimal degrees.
		click(R.id.toUserPositionIMG);
		assertEquals("45.5165,-73.565", text(map.findViewById(R.id.toinput)));
		assertEquals("45516500,-73565000", e6(request().getToValue()));

		// The map target offers the map's centre as either end.
		MapMainActivity.mapView.getController().setCenter(new GeoPoint(45510000, -73570000));
		click(R.id.mapTarget);
		// Row 0 of the dialog sets the map centre as the departure.
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.TripListView), 0);
		assertEquals("45.51,-73.57", text(map.findViewById(R.id.frominput)));
		assertEquals("45510000,-73570000", e6(request().getFromValue()));

		// An arrival with no result drops the arrival point and turns its text red.
		((EditText) map.findViewById(R.id.toinput)).setText("99999");
		// No suggestion exists for this text, so the wait ends when the input turns red.
		AppRun.waitFor(() -> ((TextView) map.findViewById(R.id.toinput)).getCurrentTextColor() == Color.RED ? true : null);
		assertEquals(null, request().getToValue());
	}

	@Test
	public void aComputedTripListsItsItinerariesAndTheChosenOneShowsItsPathAndSteps() throws Exception {
		openMap();
		planToMcGill(8, 0);
		Dialog trips = tripList();
		ListView list = (ListView) trips.findViewById(R.id.TripListView);
		// The planner answers three itineraries for this trip.
		assertEquals(3, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("08:00 - 08:14", text(first, R.id.tripDeparture));
		assertEquals("3,25$", text(first, R.id.tripFare));
		assertTrue(((ViewGroup) first.findViewById(R.id.sequenceLayout)).getChildCount() > 0);

		pick(list, 0);
		// The map is centred on the whole path, its arrival included.
		int north = Integer.MIN_VALUE, south = Integer.MAX_VALUE, east = Integer.MIN_VALUE, west = Integer.MAX_VALUE;
		for (GeoPoint p : MapMainActivity.summaryList.get(0).tripPath) {
			north = Math.max(north, p.getLatitudeE6());
			south = Math.min(south, p.getLatitudeE6());
			east = Math.max(east, p.getLongitudeE6());
			west = Math.min(west, p.getLongitudeE6());
		}
		assertEquals(e6(new GeoPoint((north + south) / 2, (east + west) / 2)), e6(MapMainActivity.mapView.getMapCenter()));
		// Markers for both ends and a blue segment between each pair of path points.
		List<Overlay> overlays = MapMainActivity.mapView.getOverlays();
		assertEquals(2, count(overlays, com.elvatix.maputils.AddressItemizedOverlay.class));
		// One RouteOverlay per pair of consecutive path points: a path of n points gives n - 1.
		assertEquals(MapMainActivity.summaryList.get(0).tripPath.size() - 1, count(overlays, com.elvatix.otp.RouteOverlay.class));
		ViewGroup steps = MapMainActivity.stepsPanel;
		assertEquals("08:00 - 08:14", text(steps, R.id.startTime));
		// Each fling replaces the card: first the start card, then the walk, then the metro leg.
		fling(steps.getChildAt(0));
		assertEquals("Marcher jusqu'à Station Berri-UQAM", text(steps, R.id.walkTo));
		fling(steps.getChildAt(0));
		assertEquals("Ligne verte", text(steps, R.id.metroLineIdentifier));
	}

	@Test
	public void newTripCloseAndBackEachClearThePathMarkersAndSteps() throws Exception {
		openMap();
		planToMcGill(8, 0);
		pick((ListView) tripList().findViewById(R.id.TripListView), 1);
		// Closing the trip view must remove the route, markers of the path and step cards.
		click(R.id.tripClose);
		assertCleared();

		click(R.id.tripOptions);
		pick((ListView) tripList().findViewById(R.id.TripListView), 1);
		// The back key goes to the tab's current activity; besides clearing the path, it empties
		// the departure input.
		main.getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertCleared();
		assertEquals("", text(map.findViewById(R.id.frominput)));

		// Compute shows the trip list again; its New trip button drops the departure point and
		// shows the panel inputs.
		click(R.id.tripCompute);
		tripList().findViewById(R.id.ButtonNewTrip).performClick();
		assertCleared();
		assertEquals(null, request().getFromValue());
		assertTrue(map.findViewById(R.id.frominput).isShown());
	}

	@Test
	public void aSavedTripOpenedFromTheFavouritesFillsBothEnds() throws Exception {
		openMap();
		planToMcGill(8, 0);
		pick((ListView) tripList().findViewById(R.id.TripListView), 0);
		// Saving asks for a name, then offers a list of folders; row 0 is chosen.
		map.findViewById(R.id.favoritesButton).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.folderName)).setText("Vers McGill");
		name.findViewById(R.id.ButtonConfirm).performClick();
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogListView), 0);

		click(R.id.tripClose);
		// Tab 2 lists the favourites; the saved trip is found by its name, the last match kept,
		// and -1 stays when none matches.
		main.getTabWidget().getChildAt(2).performClick();
		ListView favourites = AppRun.waitFor(() -> ((android.app.ListActivity) AppRun.screen(main)).getListView());
		int trip = -1;
		for (int i = 0; i < favourites.getCount(); i++) {
			View row = favourites.getAdapter().getView(i, null, favourites);
			if ("Vers McGill".equals(text(row, R.id.stationNameF))) {
				trip = i;
			}
		}
		pick(favourites, trip);
		assertEquals(MapMainActivity.class, AppRun.screen(main).getClass());
		// The map's static inputs show both ends of the saved trip, with the arrival point set in
		// the request.
		assertEquals("ARRÊT DE BUS STM: 52346", text(MapMainActivity.inputFromTextView));
		assertEquals("Université McGill, 845 rue Sherbrooke Ouest, Montréal", text(MapMainActivity.inputToTextView));
		assertEquals("45504440,-73574310", e6(request().getToValue()));
	}

	@Test
	public void theMenuSearchesAPlaceGoesToMyPositionAndHandsOverToGoogleMaps() throws Exception {
		openMap();
		fix(BERRI);
		MapTab tab = (MapTab) main.getLocalActivityManager().getCurrentActivity();
		Menu menu = new PopupMenu(tab, null).getMenu();
		tab.onPrepareOptionsMenu(menu);
		// Menu item 1 is Search, item 2 centres on my position and item 4 hands the map to an
		// external viewer.
		assertEquals("Rechercher", menu.getItem(1).getTitle().toString());
		tab.onOptionsItemSelected(menu.getItem(1));
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.searchText)).setText("Marché Jean");
		ListView places = (ListView) search.findViewById(R.id.searchListView);
		// Search results arrive asynchronously into the dialog's list.
		AppRun.waitFor(() -> places.getAdapter() != null && places.getCount() > 0 ? true : null);
		pick(places, 0);
		assertEquals("45536270,-73614930", e6(MapMainActivity.mapView.getMapCenter()));
		// Picking a result centres on it at zoom 18.
		assertEquals(18, MapMainActivity.mapView.getZoomLevel());
		// The place found is then offered as a trip end.
		pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.TripListView), 1);
		assertEquals("Marché Jean-Talon, 7070 avenue Henri-Julien, Montréal", text(map.findViewById(R.id.toinput)));

		tab.onOptionsItemSelected(menu.getItem(2));
		assertEquals("45516500,-73565000", e6(MapMainActivity.mapView.getMapCenter()));
		tab.onOptionsItemSelected(menu.getItem(4));
		Intent maps = startedIntent();
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// A geo: URI of the current position with zoom 20.
		assertEquals("geo:45.5165,-73.565?z=20", maps.getDataString());
		// The recentring started a load of the map; it ends before the test does.
		waitLoaded();
	}

	@Test
	public void aStopIsShownOnTheMapFromItsTimetable() throws Exception {
		openMap();
		main.getTabWidget().getChildAt(0).performClick();
		// The timetable of stop 53601 in the bus tab has a map button that switches to tab 3.
		BusTabTest.timetable(main, "53601").findViewById(R.id.busStopMapButton).performClick();
		assertEquals(3, main.getTabHost().getCurrentTab());
		// The map screen is looked up again after the tab switch.
		map = (MapMainActivity) AppRun.screen(main);
		idle();
		assertEquals("45513880,-73562210", e6(MapMainActivity.mapView.getMapCenter()));
		// The stop's map opens centred on its coordinates at zoom 22.
		assertEquals(22, MapMainActivity.mapView.getZoomLevel());
		waitLoaded();
		assertTrue(stopsShown().contains("53601"));
	}

	@Test
	public void theSatelliteSettingReachesTheMap() {
		CfgManager cfg = new CfgManager();
		boolean satellite = cfg.getMapSatelliteViewStatus();
		try {
			cfg.setMapSatelliteState("false");
			openMap();
			assertFalse(MapMainActivity.mapView.isSatellite());
			// The change reaches the map view without reopening the map.
			cfg.setMapSatelliteState("true");
			assertTrue(MapMainActivity.mapView.isSatellite());
		} finally {
			cfg.setMapSatelliteState(String.valueOf(satellite));
		}
	}

	// ----- rules -----

	@Test
	public void theStopsLoadedAreThoseStrictlyInsideTheMapBounds() {
		// Before any data is installed, the stop index is copied into a new folder.
		AppRun.useStorage();
		// Deleting the storage folder makes the database copy its stop index afresh.
		AppRun.deleteRecursive(AppRun.STORAGE);
		DbPositionExtractor db = new DbPositionExtractor(org.robolectric.RuntimeEnvironment.getApplication());
		// Coordinates are TEXT with negative longitudes: compared as text, "east" must be the
		// centre plus half the span and "west" the centre minus it, as the map gives them.
		List<StopCoords> all = db.getPositionsList(46, 45, -73, -74);
		assertEquals(80, all.size());
		// Centre 45.51, -73.57 with spans 0.0088 and 0.0069 give north 45.5144, south 45.5056,
		// east -73.56655 and west -73.57345.
		double[] v = { 45.5100, -73.5700, 0.0088, 0.0069 };
		Set<String> inside = new HashSet<String>();
		for (StopCoords s : all) {
			double lat = s.getGeoPoint().getLatitudeE6() / 1E6, lon = s.getGeoPoint().getLongitudeE6() / 1E6;
			// Strict comparisons: a stop exactly on an edge is outside.
			if (Math.abs(lat - v[0]) < v[2] / 2 && Math.abs(lon - v[1]) < v[3] / 2) {
				inside.add(s.getNumber());
			}
		}
		Set<String> loaded = new HashSet<String>();
		for (StopCoords s : db.getPositionsList(v[0] + v[2] / 2, v[0] - v[2] / 2, v[1] + v[3] / 2, v[1] - v[3] / 2)) {
			loaded.add(s.getNumber());
		}
		assertFalse(inside.isEmpty());
		assertEquals(inside, loaded);
		db.close();
	}

	@Test
	public void typedPlacesGoWholeIntoTheRequest() {
		OTPRequest typed = new OTPRequest();
		typed.setFromValue("Berri & Sainte-Catherine");
		typed.setToValue("Jean-Talon");
		// Uri decodes the query parameters, so the whole typed text, & included, must come back.
		assertEquals("Berri & Sainte-Catherine", android.net.Uri.parse(typed.getRequest()).getQueryParameter("fromPlace"));
		assertEquals("Jean-Talon", android.net.Uri.parse(typed.getRequest()).getQueryParameter("toPlace"));
	}

	/** A geocoder answer with a country code but neither country name nor address line. */
	@Implements(Geocoder.class)
	public static class BareAddressGeocoder {
		/**
		 * Ignores the query and the count: any name resolves to the same one address, with only
		 * locality, country code and coordinates set.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			Address bare = new Address(java.util.Locale.CANADA_FRENCH);
			bare.setLocality("Montréal");
			bare.setCountryCode("CA");
			bare.setLatitude(45.508370);
			bare.setLongitude(-73.566390);
			return Arrays.asList(bare);
		}
	}

	@Test
	@Config(shadows = BareAddressGeocoder.class)
	public void aPlaceWithABareAddressIsNamedAfterTheText() {
		openMap();
		// With only a locality, the suggestion is named after the typed text followed by the
		// locality.
		choose(R.id.toinput, R.id.toListView, "Place des Arts", "Place des Arts, Montréal");
		assertEquals("45508370,-73566390", e6(request().getToValue()));
	}

	@Test
	public void theAnswerBecomesStepsOfEachMode() throws Exception {
		openMap();
		String stm = " agencyId=\"STM\"";
		// The answer is placed straight into the task's private response field, parsed from XML by
		// the Simple framework's Persister, and onPostExecute runs as if the request had finished.
		TripRequest answer = new TripRequest(map);
		Field response = TripRequest.class.getDeclaredField("response");
		response.setAccessible(true);
		response.set(answer, new org.simpleframework.xml.core.Persister().read(org.opentripplanner.api.ws.Response.class,
				"<response><plan><itineraries><itinerary><duration>2400000</duration><startTime>2026-01-13T08:00:00-05:00</startTime>"
						+ "<endTime>2026-01-13T08:40:00-05:00</endTime><transfers>2</transfers><legs>"
						+ leg("mode=\"WALK\"", "Origine", null, "Sherbrooke / Berri", null)
						+ leg("mode=\"BUS\" route=\"24\" headsign=\"Sherbrooke O\"" + stm, "Sherbrooke / Berri", "p52346", "Sherbrooke / Saint-Laurent", "p52338")
						+ leg("mode=\"SUBWAY\" route=\"1\" headsign=\"Angrignon\"" + stm, "Saint-Laurent", "p10144", "Lionel-Groulx", "p10132")
						+ leg("mode=\"RAIL\" route=\"DRIG\" headsign=\"Direction Vaudreuil\" agencyId=\"TRAINS\"", "Lionel-Groulx", null, "Dorval", null)
						+ leg("mode=\"WALK\"", "Dorval", null, "Destination", null) + "</legs></itinerary></itineraries></plan></response>"));
		answer.onPostExecute(0L);
		// Each leg gives its mode, with the route for bus and subway; the rail leg becomes TRAIN
		// without its route.
		assertEquals("WALK;BUS-24;SUBWAY-1;TRAIN;WALK", MapMainActivity.summaryList.get(0).tripSequence);
		pick((ListView) tripList().findViewById(R.id.TripListView), 0);
		List<Class<?>> kinds = new ArrayList<Class<?>>();
		// The steps are a start card, one card per leg and an end card: seven for five legs.
		for (View step : map.tripStepViews) {
			kinds.add(step.getClass());
		}
		assertEquals(Arrays.asList(com.elvatix.otp.TripStartView.class, com.elvatix.otp.WalkStepView.class, com.elvatix.otp.BusStepView.class,
				com.elvatix.otp.SubwayStepView.class, com.elvatix.otp.TrainStepView.class, com.elvatix.otp.WalkStepView.class,
				com.elvatix.otp.TripEndView.class), kinds);
		// The bus stops come back from the planner's stop ids; a train fare is not known.
		assertEquals("[52346]", text(map.tripStepViews.get(2), R.id.startStopCode));
		// The headsign ending in "O" gives the west direction.
		assertEquals("24(ouest)", text(map.tripStepViews.get(2), R.id.busIdentifier));
		assertEquals("Ligne verte", text(map.tripStepViews.get(3), R.id.metroLineIdentifier));
		assertEquals("Vaudreuil-Hudson", text(map.tripStepViews.get(4), R.id.metroLineIdentifier));
		assertEquals("", text(map.tripStepViews.get(0), R.id.tripCost));
		assertEquals("Destination", text(map.tripStepViews.get(6), R.id.destinationTitle));

		// A plan without any itinerary takes the error path: Compute can be pressed again.
		Field computeButton = MapMainActivity.class.getDeclaredField("computeButton");
		computeButton.setAccessible(true);
		View compute = (View) computeButton.get(map);
		compute.setEnabled(false);
		response.set(answer, new org.simpleframework.xml.core.Persister().read(org.opentripplanner.api.ws.Response.class,
				"<response><plan><itineraries></itineraries></plan></response>"));
		answer.onPostExecute(0L);
		assertTrue(compute.isEnabled());
	}

	@Test
	public void arriveByPlansBackFromTheTimeAndNoTripIsAToast() throws Exception {
		// The 24-hour system setting makes the dialog's TimePicker show 24 hours.
		Settings.System.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		openMap();
		assertTrue(((TimePicker) map.mDateTimeDialog.findViewById(R.id.TimePicker)).is24HourView());
		// The trip mode button toggles from departure to arrival.
		click(R.id.tripMode);
		assertEquals("Arrivée", text(map.findViewById(R.id.tripMode)));
		planToMcGill(8, 30);
		assertTrue(request().getRequest().contains("&arriveBy=true&"));
		// The time is sent in 12-hour form with an encoded space, whatever the picker shows.
		assertTrue(request().getRequest().endsWith("&date=01/13/2026&time=08:30%20AM"));
		ListView list = (ListView) tripList().findViewById(R.id.TripListView);
		// The latest departure first, every trip there by 08:30.
		assertEquals("08:18 - 08:26", text(list.getAdapter().getView(0, null, list), R.id.tripDeparture));
		for (int i = 0; i < list.getCount(); i++) {
			// substring(8) of "08:18 - 08:26" is "08:26", the arrival; zero-padded HH:MM text
			// compares in time order.
			assertTrue(text(list.getAdapter().getView(i, null, list), R.id.tripDeparture).substring(8).compareTo("08:30") <= 0);
		}

		// From the airport, no stop is within walking distance: the planner answers an error.
		tripList().findViewById(R.id.ButtonNewTrip).performClick();
		choose(R.id.frominput, R.id.fromListView, "Aéroport", "Aéroport Montréal-Trudeau, 975 boulevard Roméo-Vachon Nord, Montréal");
		choose(R.id.toinput, R.id.toListView, "Marché Jean", "Marché Jean-Talon, 7070 avenue Henri-Julien, Montréal");
		click(R.id.tripCompute);
		// Polls until a toast text exists, then checks it.
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast());
		assertEquals("Aucun trajet à été retourné, vérifier l'information au point de départ et d'arrivée.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Every leg has the same times, an 8-minute duration in milliseconds, 500 m and the same
	 * encoded geometry; only modes, places and stops differ.
	 */
	private static String leg(String attributes, String from, String fromStop, String to, String toStop) {
		return "<leg " + attributes + "><startTime>2026-01-13T08:00:00-05:00</startTime><endTime>2026-01-13T08:08:00-05:00</endTime>"
				+ "<duration>480000</duration><distance>500.0</distance>" + place("from", from, fromStop) + place("to", to, toStop)
				+ "<legGeometry><points>_p~iF~ps|U_ulLnnqC</points></legGeometry></leg>";
	}

	private static String place(String tag, String name, String stop) {
		// The stop id is written only when a stop is given; every place has the same coordinates.
		return "<" + tag + "><name>" + name + "</name>" + (stop == null ? "" : "<stopId><agencyId>STM</agencyId><id>" + stop + "</id></stopId>")
				+ "<lon>-73.56</lon><lat>45.51</lat></" + tag + ">";
	}

	/** No load of the map is left running into the next test. */
	@After
	public void waitForTheMap() throws InterruptedException {
		// A load still running could finish into the next test's map.
		waitLoaded();
	}

	// ----- helpers -----

	private void openMap() {
		// The map's state as a new start of the app has it: these statics outlive a run here.
		MapMainActivity.onTP = false;
		MapMainActivity.summaryList = null;
		ISRMapView.userPosition = true;
		// Stop loads may draw again; the next line marks no load as pending.
		LoadMapItems.canDraw = true;
		try {
			// A test that ended during a load of the map left its result in a looper since reset.
			Field ready = LoadMapItems.class.getDeclaredField("isReady");
			ready.setAccessible(true);
			ready.set(null, true);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		main = AppRun.firstRun();
		// Tab 3 is the planner; the wait ends when its current screen is the map activity.
		main.getTabWidget().getChildAt(3).performClick();
		map = AppRun.waitFor(() -> AppRun.screen(main) instanceof MapMainActivity ? (MapMainActivity) AppRun.screen(main) : null);
		idle();
	}

	/** Lets the main looper run a while (layout, posted work). */
	private static void idle() {
		// waitFor keeps calling until the result is non-null; here true comes on the sixth call,
		// so the looper runs through at least that many polls.
		AppRun.waitFor(new java.util.concurrent.Callable<Boolean>() {
			int rounds;

			public Boolean call() {
				return ++rounds > 5 ? true : null;
			}
		});
	}

	/** Waits until the stops of the map are loaded. */
	private static void waitLoaded() throws InterruptedException {
		Thread.sleep(100);
		// isReady turns true once the stops of the latest load are in place.
		AppRun.waitFor(() -> LoadMapItems.isReady() ? true : null);
		idle();
	}

	/** A location fix from the GPS; the first one centres the map on it and loads its stops. */
	private void fix(GeoPoint p) throws InterruptedException {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// The fix is in decimal degrees, converted from microdegrees; an accuracy of 10 m and the
		// current time.
		l.setLatitude(p.getLatitudeE6() / 1E6);
		l.setLongitude(p.getLongitudeE6() / 1E6);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		// The shadow delivers the location to the registered listeners.
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Waits until the map centre equals the fix exactly in microdegrees.
		AppRun.waitFor(() -> e6(p).equals(e6(MapMainActivity.mapView.getMapCenter())) ? true : null);
		waitLoaded();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same; no meta keys.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void drag(int dx, int dy) throws InterruptedException {
		ISRMapView v = MapMainActivity.mapView;
		// A drag from (160, 200) moved by (dx, dy); the lift at the moved point ends it, and the
		// reload it starts is waited for.
		touch(v, MotionEvent.ACTION_DOWN, 160, 200);
		touch(v, MotionEvent.ACTION_MOVE, 160 + dx, 200 + dy);
		touch(v, MotionEvent.ACTION_UP, 160 + dx, 200 + dy);
		waitLoaded();
	}

	private void tap(GeoPoint p) throws InterruptedException {
		Point px = MapMainActivity.mapView.getProjection().toPixels(p, null);
		touch(MapMainActivity.mapView, MotionEvent.ACTION_DOWN, px.x, px.y);
		touch(MapMainActivity.mapView, MotionEvent.ACTION_UP, px.x, px.y);
		waitLoaded();
	}

	/** A swipe from right to left over the step card; waits for the next card to slide in. */
	private void fling(View card) {
		long t = SystemClock.uptimeMillis();
		// A 200 px leftward swipe in 20 ms over the card.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 50, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 50, 0));
		// Done once the panel holds a single card and it is not the old one.
		AppRun.waitFor(() -> MapMainActivity.stepsPanel.getChildCount() == 1 && MapMainActivity.stepsPanel.getChildAt(0) != card ? true : null);
	}

	/** The popup added over the map that holds the view with this id. */
	private View shown(int id) {
		// Popups are added as siblings of the map view; the first child holding the id is returned
		// once present.
		ViewGroup over = (ViewGroup) MapMainActivity.mapView.getParent();
		return AppRun.waitFor(() -> {
			for (int i = 0; i < over.getChildCount(); i++) {
				if (over.getChildAt(i).findViewById(id) != null) {
					return over.getChildAt(i);
				}
			}
			return null;
		});
	}

	private Set<String> stopsShown() throws Exception {
		// Each stop overlay keeps its stop number in a private field.
		Field stopId = StopItemizedOverlay.class.getDeclaredField("stopId");
		stopId.setAccessible(true);
		Set<String> stops = new HashSet<String>();
		for (Overlay o : MapMainActivity.mapView.getOverlays()) {
			if (o instanceof StopItemizedOverlay) {
				stops.add((String) stopId.get(o));
			}
		}
		return stops;
	}

	private static Set<String> set(String... items) {
		return new HashSet<String>(Arrays.asList(items));
	}

	private static int count(List<Overlay> overlays, Class<?> type) {
		int n = 0;
		for (Overlay o : overlays) {
			n += type.isInstance(o) ? 1 : 0;
		}
		return n;
	}

	/** The trip request the planner panel builds. */
	static OTPRequest request() {
		try {
			// requestMain is static, hence get(null).
			Field f = MapMainActivity.class.getDeclaredField("requestMain");
			f.setAccessible(true);
			return (OTPRequest) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void click(int id) {
		((View) MapMainActivity.mapView.getParent()).findViewById(id).performClick();
		idle();
	}

	/** Types into an end of the panel and picks the suggestion with this name. */
	private void choose(int input, int suggestions, String typed, String name) {
		((EditText) map.findViewById(input)).setText(typed);
		ListView list = (ListView) map.findViewById(suggestions);
		AppRun.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() > 0 ? true : null);
		for (int i = 0; i < list.getCount(); i++) {
			// Every row with that name is picked; the input must then show the name.
			if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.placeNameTextView))) {
				pick(list, i);
			}
		}
		assertEquals(name, text(map.findViewById(input)));
	}

	private static void pick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private void setDateTime(int year, int month, int day, int hour, int minute) {
		click(R.id.tripDate);
		Dialog dialog = map.mDateTimeDialog;
		assertTrue(dialog.isShowing());
		((DatePicker) dialog.findViewById(R.id.DatePicker)).updateDate(year, month, day);
		((TimePicker) dialog.findViewById(R.id.TimePicker)).setHour(hour);
		((TimePicker) dialog.findViewById(R.id.TimePicker)).setMinute(minute);
		dialog.findViewById(R.id.SetDateTime).performClick();
	}

	/** From stop 52346 to McGill University on a weekday, then Compute. */
	private void planToMcGill(int hour, int minute) throws InterruptedException {
		choose(R.id.frominput, R.id.fromListView, "52346", "ARRÊT DE BUS STM: 52346");
		choose(R.id.toinput, R.id.toListView, "Université McGill", "Université McGill, 845 rue Sherbrooke Ouest, Montréal");
		setDateTime(2026, 0, 13, hour, minute);
		click(R.id.tripCompute);
		waitLoaded();
	}

	private static Dialog tripList() {
		return AppRun.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The trip list dialog is known by its visible New trip button.
			return d != null && d.isShowing() && d.findViewById(R.id.ButtonNewTrip) != null
					&& d.findViewById(R.id.ButtonNewTrip).getVisibility() == View.VISIBLE ? d : null;
		});
	}

	private void assertCleared() throws InterruptedException {
		waitLoaded();
		assertEquals(0, count(MapMainActivity.mapView.getOverlays(), com.elvatix.otp.RouteOverlay.class));
		assertEquals(View.GONE, MapMainActivity.stepsPanel.getVisibility());
		assertEquals(0, MapMainActivity.stepsPanel.getChildCount());
	}

	private Intent startedIntent() {
		// getNextStartedActivity gives null while nothing was started, so this polls until an
		// activity starts.
		return AppRun.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static String e6(GeoPoint p) {
		// Null stays null so an unset end of the request compares as null; BERRI gives
		// "45516500,-73565000".
		return p == null ? null : p.getLatitudeE6() + "," + p.getLongitudeE6();
	}

}
