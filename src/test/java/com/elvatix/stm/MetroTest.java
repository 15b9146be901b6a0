/*
 * Drives the metro tab of the running app under Robolectric and checks what it shows: line buttons
 * coloured by the alert feed, a line's station list, a station's schedules and bus transfers,
 * nearby stations from a simulated fix, the station map, favourites and the metro plan. Each test
 * starts the app through AppRun.firstRun and reaches screens by tapping as a user would, through
 * helpers that tap a tab, a line button or a station row and then wait for the current screen.
 * Alerts come from a file, so tests write that file before starting the app, and the before/after
 * pair saves it and puts it back. Settings changed through CfgManager are set back in finally
 * blocks, to French and to file order, so an assertion failure does not carry them into later
 * tests.
 */
package com.elvatix.stm;

import static com.elvatix.stm.AppRun.row;
import static com.elvatix.stm.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.favorites.FavoriteObject;
import com.elvatix.favorites.FavoritesManager;
import com.elvatix.favorites.MetroStationFav;
import com.elvatix.metro.BusTransfert;
import com.elvatix.metro.MetroAlertManager;
import com.elvatix.metro.MetroDataReader;
import com.elvatix.metro.MetroLinesList;
import com.elvatix.metro.MetroStationInfoItems;
import com.elvatix.metro.Station;
import com.elvatix.metro.Toward;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

/** The metro tab: lines and alerts, stations, a station, nearby stations, the map, favourites. */
@RunWith(RobolectricTestRunner.class)
public class MetroTest {

	/** The alerts data file of the alerts replacement server, shared by all tests: restored after each. */
	private static final Path ALERTS = Paths.get("stubs", "alerts.txt");
	/**
	 * Bytes of the alerts file as found before the test; null until keepAlerts runs.
	 */
	private byte[] alerts;

	@Before
	public void keepAlerts() throws IOException {
		// Read whole before any test writes to the file, so restoreAlerts can put back the exact
		// bytes, line ends included.
		alerts = Files.readAllBytes(ALERTS);
	}

	@After
	public void restoreAlerts() throws IOException {
		// Runs even when the test fails, so one test's alert lines do not carry into the next
		// test.
		Files.write(ALERTS, alerts);
	}

	@Test
	public void lineButtonsOpenTheirStationsAndAnAlertedLineIsRed() throws IOException {
		writeAlerts("2;Arrêt entre Lionel-Groulx et Berri-UQAM.;No service between Lionel-Groulx and Berri-UQAM.");
		MainView main = AppRun.firstRun();
		// Waits for the feed to reach the app before the tab is opened, so the buttons are drawn
		// with this alert in place.
		awaitAlert("2", "Arrêt entre Lionel-Groulx et Berri-UQAM.");
		Activity metro = openMetroTab(main);
		LinearLayout lines = (LinearLayout) metro.findViewById(R.id.subway_line_list);
		String[] names = { "Ligne verte", "Ligne orange", "Ligne jaune", "Ligne bleue" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(lines.getChildAt(i), R.id.line_name));
			// Only index 1, the orange line, may be red; color() turns any background that is not
			// a ColorDrawable into transparent, so such a background counts as not red.
			assertEquals(i == 1, color(lines.getChildAt(i).getBackground()) == Color.RED);
		}
		TextView marquee = (TextView) metro.findViewById(R.id.alertMarquee);
		assertEquals(View.VISIBLE, marquee.getVisibility());
		// The marquee shows the line's button name, a colon, then the French alert text.
		assertEquals("Ligne orange: Arrêt entre Lionel-Groulx et Berri-UQAM.", marquee.getText().toString());

		// Child 3 is the blue line, whose stations screen must list seven stations.
		lines.getChildAt(3).performClick();
		Activity stations = AppRun.screen(main);
		assertEquals(MetroStationsActivity.class, stations.getClass());
		assertEquals("Ligne bleue", text(stations.findViewById(R.id.metroIdentifier)));
		assertEquals(7, ((ListView) stations.findViewById(R.id.MetroStationsListView)).getAdapter().getCount());
	}

	@Test
	public void theLinesScreenFollowsTheAlertsOfTheFeed() throws IOException {
		writeAlerts("4;Service interrompu à Jean-Drapeau.;No service at Jean-Drapeau.");
		MainView main = AppRun.firstRun();
		awaitAlert("4", "Service interrompu à Jean-Drapeau.");
		Activity metro = openMetroTab(main);
		View yellow = ((LinearLayout) metro.findViewById(R.id.subway_line_list)).getChildAt(2);
		TextView marquee = (TextView) metro.findViewById(R.id.alertMarquee);
		assertEquals(Color.RED, color(yellow.getBackground()));

		// The feed is polled every 60 s; a new manager polls at once, as the next poll would.
		writeAlerts();
		new MetroAlertManager(main);
		// Waits until no line is alerted any more, which shows the emptied file has been read.
		AppRun.waitFor(() -> MetroAlertManager.hasAlert() ? null : true);
		// The views found before are checked again, so the tab must update its existing views when
		// shown again rather than build new ones.
		openMetroTabAgain(main);
		assertEquals(View.GONE, marquee.getVisibility());
		assertFalse(color(yellow.getBackground()) == Color.RED);
	}

	@Test
	public void aLineListsItsStationsInFileOrderWithItsAlertInTheBanner() throws IOException {
		writeAlerts("2;Ralentissement sur la ligne orange.;Slowdown on the orange line.");
		MainView main = AppRun.firstRun();
		awaitAlert("2", "Ralentissement sur la ligne orange.");
		Activity stations = openLine(main, 1);
		// A line's top bar takes the line colour; for orange this is rgb(237, 127, 0).
		assertEquals(Color.rgb(237, 127, 0), color(stations.findViewById(R.id.top_control_bar).getBackground()));
		assertEquals("Ligne orange", text(stations.findViewById(R.id.metroIdentifier)));
		TextView banner = (TextView) stations.findViewById(R.id.alertMarquee);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Unlike the lines screen, this banner holds the bare alert text with no line-name prefix.
		assertEquals("Ralentissement sur la ligne orange.", banner.getText().toString());
		// Titles follow the order of the metro data file, since the alphabetical setting is left
		// off here.
		assertEquals(Arrays.asList("Côte-Vertu", "Snowdon", "Vendôme", "Lionel-Groulx", "Bonaventure", "Berri-UQAM",
				"Sherbrooke", "Mont-Royal", "Jean-Talon", "Montmorency"), titles(stations));
	}

	@Test
	public void aStationShowsItsFirstAndLastTrainsAndItsBusesOpenTheirStops() {
		MainView main = AppRun.firstRun();
		Activity station = openStation(main, 0, 6);
		assertEquals(MetroStationActivity.class, station.getClass());
		assertEquals("BERRI-UQAM", text(station.findViewById(R.id.metroIdentifier)));
		ListView list = (ListView) station.findViewById(R.id.MetroStationDetailsListView);
		// Four rows: two directions of travel, then one row for each bus transfer.
		assertEquals(4, list.getAdapter().getCount());
		View toAngrignon = row(list, 0);
		// Headers have two spaces after VERS.
		assertEquals("VERS  ANGRIGNON", text(toAngrignon, R.id.header));
		assertEquals("Semaine", text(toAngrignon, R.id.weekIdentifier));
		assertEquals("5h54 à 0h54", text(toAngrignon, R.id.week));
		// Columns are weekday, Saturday and Sunday; here only Saturday runs later, to 1h24.
		assertEquals("5h54 à 1h24", text(toAngrignon, R.id.saturday));
		assertEquals("5h54 à 0h54", text(toAngrignon, R.id.sunday));
		assertEquals("VERS  HONORÉ-BEAUGRAND", text(row(list, 1), R.id.header));
		View bus24 = row(list, 2);
		assertEquals("BUS", text(bus24, R.id.header));
		assertEquals("24", text(bus24, R.id.busNumber));
		assertEquals("Sherbrooke", text(bus24, R.id.busName));
		assertEquals("361", text(row(list, 3), R.id.busNumber));
		// The second bus row hides its header, so BUS shows once above the group of buses.
		assertEquals(View.GONE, row(list, 3).findViewById(R.id.header).getVisibility());

		// The row is scrolled into view first; getChildAt takes an index among the visible
		// children, hence the first visible position is subtracted.
		list.setSelection(2);
		AppRun.waitFor(() -> list.getChildAt(2 - list.getFirstVisiblePosition())).performClick();
		Dialog directions = ShadowDialog.getLatestDialog();
		assertEquals("24 - Sherbrooke", text(directions.findViewById(R.id.title)));
		ListView choices = (ListView) directions.findViewById(R.id.DialogListView);
		assertEquals(2, choices.getAdapter().getCount());
		// Choosing the first direction moves to the bus tab, index 0, and opens that bus's stop
		// screen with direction e.
		shadowOf(choices).performItemClick(0);
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(BusStopActivity.class, AppRun.screen(main).getClass());
		assertEquals("e", AppRun.screen(main).getIntent().getStringExtra("BUS_DIRECTION"));
	}

	@Test
	public void theStarAddsTheStationToTheFavouritesOrToANewFolder() {
		MainView main = AppRun.firstRun();
		Activity station = openStation(main, 0, 6);
		station.findViewById(R.id.favMetroStationButton).performClick();
		// Item 0 of the folder list puts the station at the top level, outside any folder, as the
		// single top entry checked below shows.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogListView)).performItemClick(0);
		// A new manager rereads the stored favourites, so the checks see what was saved.
		FavoritesManager favourites = new FavoritesManager();
		favourites.initInventory();
		FavoriteObject[] top = favourites.getInventory();
		assertEquals(1, top.length);
		assertEquals(4, top[0].getType());
		MetroStationFav berri = (MetroStationFav) top[0].getContent();
		// The stored line id is 1 for the green line opened at button index 0, then the station id
		// and key follow.
		assertEquals("1 10146 Berri-UQAM", berri.getMetroLineId() + " " + berri.getMetroStationId() + " " + berri.getMetroStationKey());

		station.findViewById(R.id.favMetroStationButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonNewFolder).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.folderName)).setText("Métro");
		// Confirming the name returns to the folder list, where the new folder sits at index 1,
		// after the top-level entry.
		name.findViewById(R.id.ButtonConfirm).performClick();
		ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogListView);
		assertEquals("Métro", folders.getAdapter().getItem(1));
		shadowOf(folders).performItemClick(1);
		// Reread so the second save is seen.
		favourites.initInventory();
		assertEquals("10146", ((MetroStationFav) favourites.getFolderContent("Métro")[0].getContent()).getMetroStationId());
	}

	@Test
	public void theMapButtonShowsTheStationOnTheMap() {
		MainView main = AppRun.firstRun();
		openStation(main, 3, 0).findViewById(R.id.metroStationMapButton).performClick();
		// Tab 3 is the planner tab, which holds the map.
		assertEquals(3, main.getTabHost().getCurrentTab());
		Activity map = AppRun.waitFor(() -> AppRun.screen(main));
		assertEquals(MapMainActivity.class, map.getClass());
		GeoPoint center = ((MapView) map.findViewById(R.id.mapview)).getMapCenter();
		// GeoPoint holds latitude and longitude as ints in millionths of a degree.
		assertEquals("45485520 -73627610", center.getLatitudeE6() + " " + center.getLongitudeE6());
	}

	@Test
	public void aFixListsTheNearestStationsAndATransferStationAsksForTheLine() throws InterruptedException {
		MainView main = AppRun.firstRun();
		Activity metro = openMetroTab(main);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// A fix about 49 m from Berri-UQAM, as the first distance row shows.
		here.setLatitude(45.5155);
		here.setLongitude(-73.5615);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) metro.getParent().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ListView near = (ListView) metro.findViewById(R.id.MetroListView);
		// Waits on the first station's distance text, so the list checked below is the one built
		// from this fix.
		AppRun.waitFor(() -> near.getAdapter().getCount() > 1 && "(environ 49 m)".equals(text(row(near, 1), R.id.stationDistance)) ? true : null);
		// Twenty-five rows: the section title at 0, then 24 stations by rising distance, the
		// farthest 13.3 km away.
		assertEquals(25, near.getAdapter().getCount());
		assertEquals("Stations à proximité", text(row(near, 0), R.id.sectionTitle));
		assertEquals("Berri-UQAM", text(row(near, 1), R.id.stationNameP));
		assertEquals("Saint-Laurent", text(row(near, 2), R.id.stationNameP));
		assertEquals("(environ 591 m)", text(row(near, 2), R.id.stationDistance));
		assertEquals("(environ 13.3 km)", text(row(near, 24), R.id.stationDistance));

		// A fix near Jean-Talon is worked out while the rows shown stay those of Berri-UQAM: a tap
		// before the new rows come opens the station shown.
		Location jeanTalon = new Location(LocationManager.GPS_PROVIDER);
		jeanTalon.setLatitude(45.5390);
		jeanTalon.setLongitude(-73.6140);
		((MetroMainActivity) metro).locationResult.gotLocation(jeanTalon);
		// Leaves time for work on the new fix to begin before the tap.
		Thread.sleep(500);
		shadowOf(near).performItemClick(1);
		Dialog chooser = ShadowDialog.getLatestDialog();
		// Berri-UQAM serves three lines, so tapping it asks which one instead of opening a
		// station.
		assertEquals("Station Berri-UQAM", text(chooser.findViewById(R.id.stopName)));
		ListView lines = (ListView) chooser.findViewById(R.id.DialogListView);
		assertEquals("Ligne verte Ligne orange Ligne jaune", text(row(lines, 0), R.id.lineNameDialog) + " "
				+ text(row(lines, 1), R.id.lineNameDialog) + " " + text(row(lines, 2), R.id.lineNameDialog));
		// Choosing the orange line opens the station in orange, with the direction toward
		// Côte-Vertu first.
		shadowOf(lines).performItemClick(1);
		Activity station = AppRun.screen(main);
		assertEquals("BERRI-UQAM", text(station.findViewById(R.id.metroIdentifier)));
		assertEquals(Color.rgb(237, 127, 0), color(station.findViewById(R.id.top_control_bar).getBackground()));
		assertEquals("VERS  CÔTE-VERTU", text(row((ListView) station.findViewById(R.id.MetroStationDetailsListView), 0), R.id.header));
	}

	@Test
	public void theMetroMapShowsThePlanOfTheLanguage() {
		MainView main = AppRun.firstRun();
		Button plan = (Button) openMetroTab(main).findViewById(R.id.metroMapAccess);
		assertEquals("Plan du métro", plan.getText().toString());
		plan.performClick();
		// One pixel of the shown plan differs between the French and the English image, telling
		// which one was loaded.
		assertEquals(Color.rgb(237, 127, 0), shownMap(main).getPixel(100, 150));

		CfgManager settings = new CfgManager();
		settings.initConfiguration();
		// The locale is stored in the settings, so it is set back in finally even if an assertion
		// fails.
		settings.setLocale("en");
		try {
			// Back from the plan screen returns to the metro tab, whose button then takes the
			// English label.
			AppRun.screen(main).getParent().onBackPressed();
			plan.performClick();
			assertEquals("Métro map", plan.getText().toString());
			assertEquals(Color.rgb(0, 141, 52), shownMap(main).getPixel(100, 150));
		} finally {
			settings.setLocale("fr");
		}
	}

	// The rules the jobs rest on.

	@Test
	public void eachLineIsAlertedUnlessItsTextIsTheNormalServiceOne() throws IOException {
		MainView main = AppRun.firstRun();
		writeAlerts("1;Aucune interruption importante du service de métro.;No significant métro service disruptions.",
				"2;Arrêt de service entre Berri & Jean-Talon.;No service.", "4;SERVICE NORMAL DU MÉTRO.;NORMAL MÉTRO SERVICE.",
				"5;Service normal du métro.;Delays on the blue line.");
		MetroAlertManager alerts = new MetroAlertManager(main);
		AppRun.waitFor(() -> "Delays on the blue line.".equals(MetroAlertManager.getAlertMessageForLocale("5", "en")) ? true : null);
		assertFalse(MetroAlertManager.getAlertStateForLineId("1"));
		assertTrue(MetroAlertManager.getAlertStateForLineId("2"));
		assertFalse(MetroAlertManager.getAlertStateForLineId("4"));
		assertTrue(MetroAlertManager.getAlertStateForLineId("5"));
		assertEquals("Aucune interruption importante du service de métro.", MetroAlertManager.getAlertMessageForLocale("1", "fr"));
		// A text the parser hands over in pieces comes whole.
		assertEquals("Arrêt de service entre Berri & Jean-Talon.", MetroAlertManager.getAlertMessageForLocale("2", "fr"));
		assertEquals("No service.", MetroAlertManager.getAlertMessageForLocale("2", "en"));

		// The alert notification opens the app.
		alerts.createNotification(MetroAlertManager.getLines());
		// The notification is looked up by the id the manager posts it under.
		Notification shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(998877);
		assertEquals(SplashScreen.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theMetroSettingListsTheStationsAlphabetically() {
		MainView main = AppRun.firstRun();
		CfgManager settings = new CfgManager();
		settings.initConfiguration();
		// Stored as the string true, not as a boolean.
		settings.setMetroAlphaOrderState("true");
		try {
			// The same ten orange stations as in file order, now sorted by name.
			assertEquals(Arrays.asList("Berri-UQAM", "Bonaventure", "Côte-Vertu", "Jean-Talon", "Lionel-Groulx", "Mont-Royal",
					"Montmorency", "Sherbrooke", "Snowdon", "Vendôme"), titles(openLine(main, 1)));
		} finally {
			settings.setMetroAlphaOrderState("false");
		}
	}

	@Test
	public void theMetroFileGivesSchedulesAndBuses() {
		AppRun.firstRun();
		// Built only for its side effect; the object is dropped and the static lookups below are
		// used.
		new MetroDataReader();
		Station jeanTalon = MetroLinesList.getMetroStation("5", "Jean-Talon");
		MetroStationInfoItems blue = new MetroStationInfoItems(jeanTalon, "5");
		// Station items are keyed by strings such as 2 Saint-Michel; the first item under that key
		// is the direction toward Saint-Michel.
		Toward toSaintMichel = (Toward) blue.getStationItems().get("2 Saint-Michel").get(0).getItem();
		assertEquals("5h46 à 0h31", toSaintMichel.stationSchedules.get("weekdays").getFormattedString("fr"));
		// Schedules are formatted per language: à joins the times in French, to in English.
		assertEquals("5h46 to 1h01", toSaintMichel.stationSchedules.get("saturday").getFormattedString("en"));
		List<BusTransfert> buses = jeanTalon.getAllBusTransfertList();
		assertEquals("55 Saint-Laurent, 361 Saint-Denis",
				buses.get(0).busNumber + " " + buses.get(0).busName + ", " + buses.get(1).busNumber + " " + buses.get(1).busName);
	}

	private static void writeAlerts(String... lines) throws IOException {
		// Each argument becomes one line of the file; with no arguments the file is left empty and
		// no line is alerted.
		Files.write(ALERTS, Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	/** Waits until the app holds the feed's alerts: line alone alerted, with this French text. */
	private static void awaitAlert(String line, String text) {
		// The whole list of alerted lines is compared, so an extra alerted line keeps the wait
		// going just as a wrong text does.
		AppRun.waitFor(() -> Arrays.equals(new String[] { line }, MetroAlertManager.getLines())
				&& text.equals(MetroAlertManager.getAlertMessageForLocale(line, "fr")) ? true : null);
	}

	/** Taps the metro tab and returns its screen. */
	private static Activity openMetroTab(MainView main) {
		// Child 1 of the tab widget is the metro tab.
		main.getTabWidget().getChildAt(1).performClick();
		return AppRun.waitFor(() -> AppRun.screen(main));
	}

	/** Leaves the metro tab for the bus tab and comes back. */
	private static void openMetroTabAgain(MainView main) {
		main.getTabWidget().getChildAt(0).performClick();
		openMetroTab(main);
	}

	/** Taps line button index (0 green, 1 orange, 2 yellow, 3 blue) and returns the stations screen. */
	private static Activity openLine(MainView main, int index) {
		((LinearLayout) openMetroTab(main).findViewById(R.id.subway_line_list)).getChildAt(index).performClick();
		return AppRun.waitFor(() -> AppRun.screen(main));
	}

	/** Opens a line, then its station at position, and returns the station screen. */
	private static Activity openStation(MainView main, int line, int position) {
		shadowOf((ListView) openLine(main, line).findViewById(R.id.MetroStationsListView)).performItemClick(position);
		return AppRun.waitFor(() -> AppRun.screen(main));
	}

	private static List<String> titles(Activity stations) {
		ListView list = (ListView) stations.findViewById(R.id.MetroStationsListView);
		String[] titles = new String[list.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = text(row(list, i), R.id.title);
		return Arrays.asList(titles);
	}

	private static Bitmap shownMap(MainView main) {
		Activity map = AppRun.screen(main);
		assertEquals(MetroMapActivity.class, map.getClass());
		// The zoomable view takes its image once it is laid out.
		ImageView image = (ImageView) map.findViewById(R.id.metromapView);
		// The drawable is cast to the zoom library's IBitmapDrawable to reach the bitmap behind
		// it.
		return ((IBitmapDrawable) AppRun.waitFor(() -> image.getDrawable())).getBitmap();
	}

	private static int color(Drawable background) {
		return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.TRANSPARENT;
	}
}
