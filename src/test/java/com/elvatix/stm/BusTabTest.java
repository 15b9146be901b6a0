/*
 * Drives the bus tab as a user would: typing searches, tapping rows, pressing the arrows and the
 * picker, and starring favourites. Each test begins with AppRun.firstRun on emptied storage.
 * Because loads finish on other threads, every check waits through AppRun.waitFor, and new
 * passages are detected when the list gets a new adapter. Timetables are compared with what the
 * replacement server answers to the same request, or with the bundled schedule when it has no
 * answer. Static settings that a test changes are put back in finally blocks.
 */
package com.elvatix.stm;

import static com.elvatix.stm.AppRun.row;
import static com.elvatix.stm.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.db.DbExtractor;
import com.elvatix.favorites.FavFolder;
import com.elvatix.favorites.FavoriteObject;
import com.elvatix.favorites.FavoritesManager;
import com.elvatix.services.MessageOTRM;
import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitfiles.BusStopListReader;
import com.elvatix.transitobj.SearchedObject;
import com.elvatix.utils.DateTimeUtils;
import com.elvatix.utils.TimeTable;

/**
 * The bus tab: search, route lists, stops, buses at a stop, the timetable (HastInfo replacement
 * server, offline fallback, days, picker, messages) and the bus favourites. Times depend on the
 * clock: expected passages are asked of the same server, and the dates follow the app's day rules.
 */
@RunWith(RobolectricTestRunner.class)
public class BusTabTest {

	/**
	 * The exact toast text the picker shows for a date it refuses.
	 */
	private static final String NOT_AVAILABLE = "L'horaire pour cette date n'est pas disponible.";

	@Test
	public void searchFindsRoutesStopsAndStreetsAndOpensThem() {
		// firstRun deletes the whole storage folder, so no favourite or setting carries over from
		// an earlier test.
		MainView main = AppRun.firstRun();
		ListView results = search(main, "24");
		// Route 24 gives one row per direction, and only the first row carries the "Bus" section
		// header; tapping that first row opens the east direction.
		assertEquals(2, results.getCount());
		assertEquals("Bus", text(row(results, 0), R.id.header));
		assertEquals("24 - Sherbrooke", text(row(results, 1), R.id.busName));
		assertEquals("Direction ouest", text(row(results, 1), R.id.busDirection));
		// A laid-out child is tapped rather than an adapter row, because tap sends real touch
		// events to the view.
		tap(results.getChildAt(0));
		Activity stops = screen(main, BusStopActivity.class);
		// The stop screen writes the name with no space after the dash, unlike the list.
		assertEquals("24 -Sherbrooke", text(stops.getWindow().getDecorView(), R.id.busNameForBusStopView));
		assertEquals("Direction est", text(stops.getWindow().getDecorView(), R.id.busDirectionForBusStopView));
		BusTab.busTab.onBackPressed();

		results = search(main, "52345");
		assertEquals(1, results.getCount());
		// Five results or fewer make one page.
		assertFalse(com.elvatix.searchengine.TransitSearchEngine.getRows(1).first);
		assertEquals("Arrêt(s)", text(row(results, 0), R.id.header));
		assertEquals("Sherbrooke / Saint-Denis", text(row(results, 0), R.id.stopName));
		tap(results.getChildAt(0));
		// One bus serves it: its timetable opens.
		Activity timetable = screen(main, BusStopTimeTableActivity.class);
		loaded(timetable, null);
		assertEquals("52345 -Sherbrooke / Saint-Denis", text(timetable.getWindow().getDecorView(), R.id.stopNameForTimeView));
		BusTab.busTab.onBackPressed();

		// Words match the start of either street of a stop, however short the other street.
		results = search(main, "Saint-Denis");
		// Two rows for the directions of route 361, then 11 stop rows, giving 13 in all; the
		// header shows only on the first stop row.
		assertEquals(2 + 11, results.getCount());
		assertEquals("361 - Saint-Denis", text(row(results, 0), R.id.busName));
		assertEquals("Intersection(s)", text(row(results, 2), R.id.header));
		assertEquals("Sherbrooke / Saint-Denis", text(row(results, 2), R.id.stopName));
		assertEquals(View.GONE, row(results, 3).findViewById(R.id.header).getVisibility());
		assertEquals("52350", text(row(results, 3), R.id.stopNumber));

		Activity bus = screen(main, BusMainActivity.class);
		// Cancel empties the field, hides the results and brings the service list back.
		bus.findViewById(R.id.EditTextCancel).performClick();
		assertEquals("", text(bus.getWindow().getDecorView(), R.id.EditText01));
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(View.VISIBLE, bus.findViewById(R.id.BusListView).getVisibility());
	}

	@Test
	public void dayAndNightListsFilterAndOpenTheRouteStops() {
		MainView main = AppRun.firstRun();
		Activity day = openService(main, 0);
		ListView routes = (ListView) day.findViewById(R.id.buslist);
		assertEquals(8, routes.getCount());
		assertEquals("24 - Sherbrooke", text(row(routes, 0), R.id.busName));
		ListView found = (ListView) day.findViewById(R.id.searchResultList);
		((EditText) day.findViewById(R.id.busSearchEditText)).setText("Du");
		// Filtering shows the result list only after a delay, so the test waits for it.
		AppRun.waitFor(() -> found.isShown() ? true : null);
		assertEquals("80 - Du Parc", text(row(found, 0), R.id.busName));
		((EditText) day.findViewById(R.id.busSearchEditText)).setText("55");
		// Waits for both the count and the second row, because rows from the "Du" filter can still
		// be showing.
		AppRun.waitFor(() -> found.getCount() == 2 && text(row(found, 1), R.id.busName).equals("55 - Saint-Laurent") ? true : null);
		found.performItemClick(null, 1, 1);
		Activity stops = screen(main, BusStopActivity.class);
		assertEquals("Direction sud", text(stops.getWindow().getDecorView(), R.id.busDirectionForBusStopView));
		assertEquals("55167", text(row((ListView) stops.findViewById(R.id.stoplist), 0), R.id.stopNumber));

		// Two backs: from the stops to the day list, then to the bus tab root.
		BusTab.busTab.onBackPressed();
		BusTab.busTab.onBackPressed();
		Activity night = openService(main, 1);
		routes = (ListView) night.findViewById(R.id.buslist);
		assertEquals(2, routes.getCount());
		assertEquals("361 - Saint-Denis", text(row(routes, 0), R.id.busName));
		routes.performItemClick(null, 0, 0);
		assertEquals("361 -Saint-Denis", text(screen(main, BusStopActivity.class).getWindow().getDecorView(), R.id.busNameForBusStopView));
	}

	@Test
	public void longPressOnTheBusTabLeavesAChildScreenForTheSearch() {
		MainView main = AppRun.firstRun();
		((EditText) AppRun.screen(main).findViewById(R.id.EditText01)).setText("80");
		Activity list = openService(main, 0);
		// The text typed before opening the list must be gone after the long press, and the child
		// list must be destroyed.
		main.getTabWidget().getChildAt(0).performLongClick();
		Activity root = AppRun.screen(main);
		assertEquals(BusMainActivity.class, root.getClass());
		assertTrue(list.isDestroyed());
		assertEquals("", text(root.getWindow().getDecorView(), R.id.EditText01));
	}

	@Test
	public void routeStopsOpenTheTimetableExceptTheLastStop() {
		MainView main = AppRun.firstRun();
		ListView stops = (ListView) openRoute(main, 0).findViewById(R.id.stoplist);
		assertEquals(6, stops.getCount());
		assertEquals("52301", text(row(stops, 0), R.id.stopNumber));
		assertEquals("Sherbrooke / Papineau", text(row(stops, 5), R.id.stopName));
		// Position 5 is the route's last stop; tapping it must leave the stop list on screen.
		stops.performItemClick(null, 5, 5);
		// Returns after a single idle of the main looper, so a screen started by the tap would
		// already show.
		AppRun.waitFor(() -> true);
		assertEquals(BusStopActivity.class, AppRun.screen(main).getClass());
		// Position 4 is stop 52345.
		stops.performItemClick(null, 4, 4);
		Activity timetable = screen(main, BusStopTimeTableActivity.class);
		loaded(timetable, null);
		assertEquals("24 -Sherbrooke", text(timetable.getWindow().getDecorView(), R.id.busNameForTimeView));
		assertEquals("52345 -Sherbrooke / Saint-Denis", text(timetable.getWindow().getDecorView(), R.id.stopNameForTimeView));
	}

	@Test
	public void busesAtAStopOpenTheirTimetable() throws IOException {
		MainView main = AppRun.firstRun();
		// Two buses serve the stop found: the list of its buses opens.
		tap(search(main, "52337").getChildAt(0));
		Activity buses = screen(main, BusForStopActivity.class);
		assertEquals("52337", text(buses.getWindow().getDecorView(), R.id.stopNumber));
		assertEquals("Sherbrooke / Saint-Laurent", text(buses.getWindow().getDecorView(), R.id.stopName));
		ListView list = (ListView) buses.findViewById(R.id.busforstoplist);
		// Each row gives the name, the direction, and the bus;dir;stop query for the server.
		String[][] served = { { "24 - Sherbrooke", "Direction est", "24;e;52337" }, { "55 - Saint-Laurent", "Direction nord", "55;n;52337" } };
		assertEquals(served.length, list.getCount());
		for (int i = 0; i < served.length; i++) {
			assertEquals(served[i][0], text(row(list, i), R.id.busName));
			assertEquals(served[i][1], text(row(list, i), R.id.busDirection));
			list.performItemClick(null, i, i);
			Activity timetable = screen(main, BusStopTimeTableActivity.class);
			// The server's passages for the first day must match what the list shows.
			assertEquals(times(server(firstDay(), served[i][2])), times(loaded(timetable, null)));
			// The timetable header writes " -" where the list writes " - ".
			assertEquals(served[i][0].replace(" - ", " -"), text(timetable.getWindow().getDecorView(), R.id.busNameForTimeView));
			BusTab.busTab.onBackPressed();
			// Waits for the bus list to be back before the next row is clicked.
			screen(main, BusForStopActivity.class);
		}
	}

	@Test
	public void timetableShowsTheServerPassagesWithTheNextInViewAndMovesByDay() throws Exception {
		MainView main = AppRun.firstRun();
		// Counted before any load, so the check at the end sees only threads that the loads left
		// behind.
		long workers = scheduledWorkers();
		// The app reads "now" somewhere between before and after, so bounds on passages use both.
		Date before = new Date();
		BusStopTimeTableActivity timetable = timetable(main, "52345");
		Date after = new Date();
		ListView list = (ListView) timetable.findViewById(R.id.busstoptimetable);
		Date first = firstDay();
		List<String> lines = server(first, "24;e;52345");
		assertEquals(times(lines), times(list));
		assertTrue(label(timetable).endsWith(frenchDate(first)));

		// The first passage after now and the two after it are highlighted, and shown. After the
		// day's last passage none is, and the list shows its first.
		int next = -1;
		// Scanning from the end leaves next at the lowest highlighted position; for example,
		// highlights at 7, 8 and 9 give next = 7.
		for (int i = list.getCount() - 1; i >= 0; i--) {
			if (highlighted(list, i))
				next = i;
		}
		if (next >= 0) {
			// The first highlighted passage is later than the app's now, and that now is no
			// earlier than before.
			assertTrue(at(first, lines.get(next)).after(before));
			// The passage just before it is not later than the app's now, which is no later than
			// after.
			assertTrue(next == 0 || !at(first, lines.get(next - 1)).after(after));
			// Exactly positions next to next+2 are highlighted; near the end of the list there are
			// fewer.
			for (int i = 0; i < list.getCount(); i++)
				assertEquals(i >= next && i < next + 3, highlighted(list, i));
		} else if (DateTimeUtils.dateToString(first).equals(DateTimeUtils.currentDateToString())) {
			assertFalse(at(first, lines.get(lines.size() - 1)).after(after));
		}
		// With no highlight, position 0 is the one that must be in view.
		int inView = Math.max(next, 0);
		AppRun.waitFor(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= inView && inView <= list.getLastVisiblePosition() ? true : null);

		// The arrows go through the next three days, the loading dialog up while each loads.
		View back = timetable.findViewById(R.id.calendarBackButton);
		// The back arrow stays hidden on the first day shown.
		assertEquals(View.INVISIBLE, back.getVisibility());
		for (int day = 1; day <= 3; day++) {
			// Kept so that loaded can tell when the adapter is replaced.
			ListAdapter shown = list.getAdapter();
			timetable.findViewById(R.id.calendarNextButton).performClick();
			ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			loaded(timetable, shown);
			assertFalse(loading.isShowing());
			assertTrue(label(timetable).endsWith(frenchDate(plusDays(first, day))));
			assertEquals(times(server(plusDays(first, day), "24;e;52345")), times(list));
		}
		assertEquals(View.VISIBLE, back.getVisibility());
		// A fourth press opens the date picker instead of moving on a day.
		timetable.findViewById(R.id.calendarNextButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.DateTimePicker).isShown());
		ShadowDialog.getLatestDialog().dismiss();
		ListAdapter shown = list.getAdapter();
		back.performClick();
		// The label changes at once, before the passages of day 2 have loaded.
		assertTrue(label(timetable).endsWith(frenchDate(plusDays(first, 2))));
		loaded(timetable, shown);
		// No thread is left from the loads.
		Thread.sleep(300);
		assertTrue(scheduledWorkers() <= workers);
	}

	@Test
	public void stopMessagesShowInTheBannerAndAPassageMessageInItsDialog() {
		MainView main = AppRun.firstRun();
		BusStopTimeTableActivity timetable = timetable(main, "52345");
		TextView banner = (TextView) timetable.findViewById(R.id.mipTextView);
		AppRun.waitFor(() -> banner.isShown() ? true : null);
		String text = banner.getText().toString();
		// The banner joins the stop's messages, each with its stop and its date range.
		assertTrue(text.startsWith("Arrêt temporairement déplacé à l'est de Saint-Denis\n\n52345 (Sherbrooke / Saint-Denis)\n\nEn vigueur du 6 janvier 2025 05:00"));
		assertTrue(text.contains("Travaux sur Sherbrooke: arrêts déplacés\n\n52345 (Sherbrooke / Saint-Denis), \n52346 (Sherbrooke / Berri)"));
		// Touching the zone shows the same text in an alert dialog.
		timetable.findViewById(R.id.interactionZone).performClick();
		assertEquals(text, shadowMessage());

		// Weekdays have a passage at 07:02 that carries a message: go to the first one shown.
		Date first = firstDay();
		ListView list = (ListView) timetable.findViewById(R.id.busstoptimetable);
		// Moves one day per press until the service id for the day shown is "1", starting from the
		// first day.
		for (int day = 0; !DateTimeUtils.getServiceIdForDate(plusDays(first, day)).equals("1"); day++) {
			ListAdapter shown = list.getAdapter();
			timetable.findViewById(R.id.calendarNextButton).performClick();
			loaded(timetable, shown);
		}
		// Clicks the row that shows 07:02, found by its position in the list.
		list.performItemClick(null, times(list).indexOf("07:02"), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Arrêt temporairement déplacé à l'est de la rue Saint-Denis", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.ButtonCancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void busFavouritesGoToTheListANewFolderOrAChosenFolder() {
		MainView main = AppRun.firstRun();
		Activity route = openRoute(main, 0);
		route.findViewById(R.id.favoriteBusButton).performClick();
		ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogListView);
		// On new storage the dialog lists only the root folder "Favoris".
		assertEquals(1, folders.getCount());
		assertEquals("Favoris", text(row(folders, 0), R.id.foldername));
		// Choosing the root puts the bus in the main list.
		folders.performItemClick(null, 0, 0);

		route.findViewById(R.id.favoriteBusButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonNewFolder).performClick();
		Dialog naming = ShadowDialog.getLatestDialog();
		((EditText) naming.findViewById(R.id.folderName)).setText("Soir");
		naming.findViewById(R.id.ButtonConfirm).performClick();
		folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogListView);
		// The new folder comes after the root, at row 1.
		assertEquals("Soir", text(row(folders, 1), R.id.foldername));
		folders.performItemClick(null, 1, 0);

		((ListView) route.findViewById(R.id.stoplist)).performItemClick(null, 4, 4);
		Activity timetable = screen(main, BusStopTimeTableActivity.class);
		loaded(timetable, null);
		timetable.findViewById(R.id.favBusStopButton).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogListView)).performItemClick(null, 1, 0);

		// The favourites file, as the favourites tab reads it.
		FavoritesManager saved = new FavoritesManager();
		saved.initInventory();
		FavoriteObject[] all = saved.getInventory();
		// Two entries: the bus at the root and the folder "Soir". The folder holds the bus and
		// then the stop.
		assertEquals(2, all.length);
		assertEquals("224e3", all[0].getTag());
		FavFolder folder = (FavFolder) all[1].getContent();
		assertEquals("Soir", folder.getFolderName());
		assertEquals("224e3", folder.getFolderContent()[0].getTag());
		assertEquals("3e24523450", folder.getFolderContent()[1].getTag());
	}

	@Test
	public void whenTheServerHasNoAnswerTheTimetableComesFromTheBundle() throws IOException {
		MainView main = AppRun.firstRun();
		BusStopTimeTableActivity timetable = timetable(main, "52345");
		// Ten days ahead the server has no answer, so the passages must come from the bundled
		// schedule.
		Date later = plusDays(new Date(), 10);
		ListAdapter shown = ((ListView) timetable.findViewById(R.id.busstoptimetable)).getAdapter();
		Dialog picker = pick(timetable, later);
		picker.findViewById(R.id.SetDateTime).performClick();
		assertFalse(picker.isShowing());
		ListView list = loaded(timetable, shown);
		assertTrue(label(timetable).endsWith(frenchDate(later)));
		assertEquals(bundleTimes(timetable, later, false), times(list));
	}

	@Test
	public void theBusServiceSettingKeepsWheelchairPassagesOnlineAndOffline() throws Exception {
		MainView main = AppRun.firstRun();
		CfgManager cfg = new CfgManager();
		cfg.initConfiguration();
		// Only wheelchair passages are kept. The finally block puts "regular" back so the setting
		// does not stay on for later tests.
		cfg.setBusState("wc");
		try {
			BusStopTimeTableActivity timetable = timetable(main, "52345");
			ListView list = (ListView) timetable.findViewById(R.id.busstoptimetable);
			List<String> wheelchair = new ArrayList<String>();
			List<String> lines = server(firstDay(), "24;e;52345");
			for (String line : lines) {
				// A "1" in the fourth field of a server line marks a wheelchair passage.
				if (line.split(";")[3].equals("1"))
					wheelchair.add(line);
			}
			// Makes sure the filter actually drops some passages and is not checked on a list it
			// leaves unchanged.
			assertTrue(wheelchair.size() < lines.size());
			assertEquals(times(wheelchair), times(list));
			for (int i = 0; i < list.getCount(); i++)
				assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.icon_handicap).getVisibility());

			Date later = plusDays(new Date(), 10);
			pick(timetable, later).findViewById(R.id.SetDateTime).performClick();
			loaded(timetable, list.getAdapter());
			// Offline, the same filter applies to the bundle's marked passages.
			assertEquals(bundleTimes(timetable, later, true), times(list));

			// Route 51 has no wheelchair passage: the day is said empty, once.
			BusTab.busTab.onBackPressed();
			// Cleared so that the count below covers only this stop.
			ShadowToast.reset();
			timetable(main, "51201");
			// Lets the load thread finish and its toast reach the main looper.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Aucun passage", ShadowToast.getTextOfLatestToast());
			assertEquals(1, ShadowToast.shownToastCount());
		} finally {
			cfg.setBusState("regular");
		}
	}

	@Test
	public void nightRoutesShowNightsAndTheirPassages() throws IOException {
		MainView main = AppRun.firstRun();
		BusStopTimeTableActivity timetable = timetable(main, "52350");
		ListView list = (ListView) timetable.findViewById(R.id.busstoptimetable);
		// From 7:00 to 23:59 the first night shown is the one that began yesterday.
		int now = Integer.parseInt(DateTimeUtils.getCurrentTime());
		// now is HHmm as a number. At 14:30 (1430) the first day is yesterday and so is the night;
		// at 03:00 (300) the first day is today and the night began yesterday; at 06:30 (630) both
		// are today.
		Date first = plusDays(new Date(), now > 700 && now < 2359 ? -1 : 0);
		Date night = plusDays(first, now > 0 && now < 600 ? -1 : 0);
		assertNight(label(timetable), night);
		assertEquals(times(server(first, "361;n;52350")), times(list));

		ListAdapter shown = list.getAdapter();
		timetable.findViewById(R.id.calendarNextButton).performClick();
		loaded(timetable, shown);
		// The next arrow moves the night and its passages on by one day.
		assertNight(label(timetable), plusDays(night, 1));
		assertEquals(times(server(plusDays(first, 1), "361;n;52350")), times(list));
	}

	@Test
	public void thePickerTakesTodayUpToTheBundleLastDateOnly() {
		MainView main = AppRun.firstRun();
		BusStopTimeTableActivity timetable = timetable(main, "52345");
		// Yesterday is refused: a toast shows and the picker stays open.
		Dialog picker = pick(timetable, plusDays(new Date(), -1));
		picker.findViewById(R.id.SetDateTime).performClick();
		assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isShowing());

		ShadowToast.reset();
		// The bundle's last date, which makes the first day of 2100 fall just past it.
		assertEquals("20991231", CfgManager.SCHEDULES_LAST_DATE);
		((DatePicker) picker.findViewById(R.id.DatePicker)).updateDate(2100, Calendar.JANUARY, 1);
		picker.findViewById(R.id.SetDateTime).performClick();
		assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isShowing());

		Date today = new Date();
		((DatePicker) picker.findViewById(R.id.DatePicker)).updateDate(year(today), month(today), dayOfMonth(today));
		ListAdapter shown = ((ListView) timetable.findViewById(R.id.busstoptimetable)).getAdapter();
		picker.findViewById(R.id.SetDateTime).performClick();
		assertFalse(picker.isShowing());
		// An accepted date closes the picker and shows the loading dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		loaded(timetable, shown);
	}

	@Test
	public void messageTextsGetTheirStopAndDateRange() {
		AppRun.firstRun();
		String moved = "Arrêt déplacé\n\n52345 (Sherbrooke / Saint-Denis)";
		// The raw form is text~stops~,start,end. A "**" end gives an open-ended range, and spaces
		// after the commas are accepted.
		assertEquals(moved + "\n\nEn vigueur du 6 janvier 2025 05:00 pour une durée indeterminée", otrm("Arrêt déplacé~52345~,20250106_0500,**"));
		assertEquals(moved + "\n\nEn vigueur du 6 janvier 2025 05:00 jusqu'au 1 mars 2025 23:59", otrm("Arrêt déplacé~52345~, 20250106_0500, 20250301_2359"));
		// A message with no tilde comes back unchanged.
		assertEquals("Service normal", otrm("Service normal"));
		// With no stop, or stops not between two tildes, the text before the dates.
		String open = "\n\nEn vigueur du 6 janvier 2025 05:00 pour une durée indeterminée";
		assertEquals("Détour, rue Berri fermée" + open, otrm("Détour, rue Berri fermée~,20250106_0500,**"));
		assertEquals("Lignes 24 | 55 détournées" + open, otrm("Lignes 24 | 55 détournées~,20250106_0500,**"));
		// LOCALE is static and is set back to "fr" in the finally block, so other tests still get
		// French texts.
		CfgManager.LOCALE = "en";
		try {
			assertEquals("Stop moved\n\n52345 (Sherbrooke / Saint-Denis)\n\nIn effect from January 6 2025 05:00 until March 1 2025 23:59",
					otrm("Stop moved~52345~,20250106_0500,20250301_2359"));
		} finally {
			CfgManager.LOCALE = "fr";
		}
	}

	@Test
	public void readingARouteAndItsPassagesLeavesNoFileOpen() throws Exception {
		AppRun.firstRun();
		// Counts open descriptors before the reads; a small rise is allowed for files that stay
		// open on purpose.
		int before = openFiles();
		for (int i = 0; i < 20; i++)
			BusStopListReader.getStopForBus(BusListReader.getBusForBusId("24e"));
		// Each passage looks its message up in messages.db.
		assertTrue(TimeTable.getTimeList("24", "52345", "e", "1", DateTimeUtils.currentDateToString(), RuntimeEnvironment.getApplication()).size() > 20);
		assertTrue(openFiles() - before < 10);
	}

	// ---- Helpers -------------------------------------------------------------------------------

	/** Threads of scheduled executors, idle or not. */
	private static long scheduledWorkers() {
		// Matches any thread whose stack mentions ScheduledThreadPoolExecutor, whether it is
		// running or waiting.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.toString(s).contains("ScheduledThreadPoolExecutor")).count();
	}

	private static int openFiles() {
		// Each entry in this directory is one descriptor open in this process.
		return new java.io.File("/proc/self/fd").list().length;
	}

	private static String otrm(String raw) {
		MessageOTRM message = new MessageOTRM(raw);
		// PrepareMessageText builds the text that getMessage then returns.
		message.PrepareMessageText();
		return message.getMessage();
	}

	/** Types words in the search field and returns the result list once its rows are laid out. */
	private static ListView search(MainView main, String words) {
		Activity bus = screen(main, BusMainActivity.class);
		((EditText) bus.findViewById(R.id.EditText01)).setText(words);
		ListView results = (ListView) bus.findViewById(R.id.SearchResultListView);
		// Waits until the first row's tag is the first result's object, so rows left over from an
		// earlier search are not taken for the new ones.
		AppRun.waitFor(() -> results.getChildCount() > 0
				&& results.getChildAt(0).getTag() == ((SearchedObject) results.getItemAtPosition(0)).getSearchedObject() ? true : null);
		return results;
	}

	/** The timetable of the one bus at stop, opened from the search, its first passages loaded. */
	static BusStopTimeTableActivity timetable(MainView main, String stop) {
		// Only valid for a stop with one bus, where tapping opens the timetable directly.
		tap(search(main, stop).getChildAt(0));
		BusStopTimeTableActivity timetable = screen(main, BusStopTimeTableActivity.class);
		loaded(timetable, null);
		return timetable;
	}

	/** Waits until the passage list gets an adapter other than before. */
	private static ListView loaded(Activity timetable, ListAdapter before) {
		ListView list = (ListView) timetable.findViewById(R.id.busstoptimetable);
		// Compares adapters by identity; with before null, any adapter ends the wait.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter() != before ? true : null);
		return list;
	}

	/** "Service de jour" (0) or "Service de nuit" (1). */
	private static Activity openService(MainView main, int position) {
		((ListView) screen(main, BusMainActivity.class).findViewById(R.id.BusListView)).performItemClick(null, position, position);
		return screen(main, BusListActivity.class);
	}

	/** The stops of a day route, by its position in the day list. */
	private static Activity openRoute(MainView main, int position) {
		((ListView) openService(main, 0).findViewById(R.id.buslist)).performItemClick(null, position, position);
		return screen(main, BusStopActivity.class);
	}

	/** Touches the date, sets date in the picker dialog it opens and returns the dialog. */
	private static Dialog pick(Activity timetable, Date date) {
		long now = SystemClock.uptimeMillis();
		// A down event alone opens the picker, so no up event is sent.
		timetable.findViewById(R.id.calendarTextLayout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.DatePicker)).updateDate(year(date), month(date), dayOfMonth(date));
		return picker;
	}

	private static <T extends Activity> T screen(MainView main, Class<T> type) {
		// waitFor keeps waiting while the screen shown is of another type, then returns it cast to
		// that type.
		return type.cast(AppRun.waitFor(() -> type.isInstance(AppRun.screen(main)) ? AppRun.screen(main) : null));
	}

	/** A finger down and up on view, as a tap. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The up event comes 50 ms after the down event, well short of a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static String label(Activity timetable) {
		return text(timetable.getWindow().getDecorView(), R.id.calendarDayText);
	}

	private static String shadowMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static boolean highlighted(ListView list, int position) {
		// A highlighted row is light blue; the row's background must be a ColorDrawable for this
		// cast to work.
		return ((ColorDrawable) row(list, position).getBackground()).getColor() == Color.rgb(173, 216, 230);
	}

	/** The times shown by the passage list. */
	private static List<String> times(ListView list) {
		List<String> times = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			times.add(text(row(list, i), R.id.busPassage));
		return times;
	}

	/** The times of server lines (HHmm first), as the list shows them. */
	private static List<String> times(List<String> lines) {
		List<String> times = new ArrayList<String>();
		for (String line : lines) {
			int hhmm = Integer.parseInt(line.substring(0, 4));
			// Server hours can pass 24; for example, 2530 is shown as 01:30.
			times.add(String.format("%02d:%02d", hhmm / 100 % 24, hhmm % 100));
		}
		return times;
	}

	/** The passages of the bundle's schedule for date (prefixes decoded), as the list shows them. */
	private static List<String> bundleTimes(Activity activity, Date date, boolean wheelchairOnly) {
		DbExtractor db = new DbExtractor(activity);
		// The service id for the date picks which of the bundle's schedules is read.
		String schedule = db.getRawSchedule("24", "52345", "e", DateTimeUtils.getServiceIdForDate(date));
		db.close();
		List<String> lines = new ArrayList<String>();
		for (String item : schedule.split(",")) {
			// A "*" or "+" prefix marks a wheelchair passage. Removing every non-digit leaves
			// HHmm, so "*0702" becomes "0702" and is shown as 07:02.
			if (!wheelchairOnly || item.startsWith("*") || item.startsWith("+"))
				lines.add(item.replaceAll("[^0-9]", ""));
		}
		return times(lines);
	}

	/** The lines the replacement server answers to requestType 103 for date and bus;dir;stop. */
	private static List<String> server(Date date, String busDirStop) throws IOException {
		// The same request the app sends: date;bus;dir;stop followed by the language "fr".
		URL url = new URL("http://api.transit.example/passage-api-hastinfo2012/stm_info.aspx?requestType=103&query="
				+ DateTimeUtils.dateToString(date) + ";" + busDirStop + ";fr");
		List<String> lines = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine())
				lines.add(line);
		}
		return lines;
	}

	/** The first day the timetable of a day route shows: the day before, from midnight to 4:00. */
	private static Date firstDay() {
		int now = Integer.parseInt(DateTimeUtils.getCurrentTime());
		// now > 0 && now < 400 picks yesterday. At 01:30 (130) that is yesterday; at exactly 00:00
		// (0) and at 04:00 it is today.
		return plusDays(new Date(), now > 0 && now < 400 ? -1 : 0);
	}

	private static Date at(Date day, String line) {
		// The first four characters of a line, HHmm, are taken as a time on day.
		return DateTimeUtils.convertDateTimeStringToDate(DateTimeUtils.dateToString(day), line.substring(0, 4));
	}

	private static Date plusDays(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add carries into the month and the year, so December 31 plus one is January 1.
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/** "16 décembre 2026", as the day label ends. */
	private static String frenchDate(Date date) {
		// Calendar months start at 0, which matches the array's indexes.
		String[] months = { "janvier", "février", "mars", "avril", "mai", "juin", "juillet", "août", "septembre", "octobre", "novembre", "décembre" };
		return dayOfMonth(date) + " " + months[month(date)] + " " + year(date);
	}

	/** label reads "Nuit de <day> (<date>) à <next day> (<next date>)" for the night starting on night. */
	private static void assertNight(String label, Date night) {
		List<String> days = Arrays.asList("dimanche", "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi");
		Matcher m = Pattern.compile("Nuit de (\\w+) \\((\\d+)\\) à (\\w+) \\((\\d+)\\)").matcher(label);
		assertTrue(label, m.matches());
		Date morning = plusDays(night, 1);
		// DAY_OF_WEEK counts from 1 for Sunday, hence the minus one when indexing the list of day
		// names.
		assertEquals(days.get(field(night, Calendar.DAY_OF_WEEK) - 1) + dayOfMonth(night) + days.get(field(morning, Calendar.DAY_OF_WEEK) - 1) + dayOfMonth(morning),
				m.group(1) + m.group(2) + m.group(3) + m.group(4));
	}

	private static int field(Date date, int field) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(field);
	}

	private static int year(Date date) {
		return field(date, Calendar.YEAR);
	}

	private static int month(Date date) {
		return field(date, Calendar.MONTH);
	}

	private static int dayOfMonth(Date date) {
		return field(date, Calendar.DAY_OF_MONTH);
	}
}
