/*
 * Robolectric tests drive the favourites tab through the real main view: each test starts from
 * AppRun.firstRun(), fills the FavoritesManager with the shared fixtures (BUS, STOP, STATION,
 * TRIP, NIGHT_STOP) and folders, then opens the tab and checks its rows, clicks, dialogs, drags,
 * menu and the planner's picker. The helpers at the bottom perform one action and then call
 * AppRun.waitFor so queued work settles before the list is read again. row maps an adapter
 * position to a child view, so reads only work for rows that are laid out. serverNext fetches live
 * passages so the stop row can be compared with what the network gives.
 */
package com.elvatix.stm;

import static com.elvatix.stm.AppRun.BUS;
import static com.elvatix.stm.AppRun.NIGHT_STOP;
import static com.elvatix.stm.AppRun.STATION;
import static com.elvatix.stm.AppRun.STOP;
import static com.elvatix.stm.AppRun.TRIP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.favorites.FavFolder;
import com.elvatix.favorites.FavoriteObject;
import com.elvatix.favorites.FavoritesManager;
import com.elvatix.stm.FavoritesPickerActivity.OnFavoritesModalViewSelectionListener;
import com.elvatix.transitobj.MetroLine;
import com.elvatix.utils.DateTimeUtils;
import com.google.android.maps.GeoPoint;

/**
 * The Robolectric runner supplies the Android classes and the shadows these tests query for
 * dialogs, toasts, started activities and the killed process.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Test
	public void theListShowsEachKindWithItsRow() {
		MainView main = AppRun.firstRun();
		FavoritesManager fm = AppRun.manager();
		fm.addFolder(new FavFolder("Maison", "Maison"));
		fm.addItemToFolder("Maison", STATION);
		// Rows follow the order of adding, so Maison, added first, is row 0, then the five
		// top-level items make six rows; STATION inside the folder adds no row of its own.
		for (FavoriteObject fo : new FavoriteObject[] { BUS, STOP, STATION, TRIP, NIGHT_STOP }) {
			fm.addItem(fo);
		}
		ListView list = openTab(main);

		assertEquals(6, list.getCount());
		assertEquals("Maison", text(list, 0, R.id.folderNameF));
		assertEquals("24 - Sherbrooke", text(list, 1, R.id.busNameF));
		assertEquals("52345 - Sherbrooke / Saint-Denis", text(list, 2, R.id.busStopNameF));
		assertEquals("Berri-UQAM", text(list, 3, R.id.stationNameF));
		// The station row uses white text on a background of its metro line's colour, here line
		// "1".
		assertEquals(Color.WHITE, ((TextView) row(list, 3).findViewById(R.id.stationNameF)).getCurrentTextColor());
		assertEquals(MetroLine.getColorForLineId("1"), ((ColorDrawable) row(list, 3).getBackground()).getColor());
		assertEquals("Travail", text(list, 4, R.id.stationNameF));
		// A night route's stop shows the night bus icon.
		assertEquals(R.drawable.icon_bus, iconOf(row(list, 2), R.id.busImage));
		assertEquals(R.drawable.icon_bus_nuit, iconOf(row(list, 5), R.id.busImage));
		for (int i = 0; i < 6; i++) {
			assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.icon).getVisibility());
		}

		// The stop's row shows the next three passages the HastInfo server gives for this minute.
		String before = serverNext("52345", "24", "e");
		TextView next = (TextView) row(list, 2).findViewById(R.id.busNextF);
		// The lambda returns null while the passages field is still hidden.
		AppRun.waitFor(() -> next.getVisibility() == View.VISIBLE ? true : null);
		String shown = next.getText().toString().trim();
		assertTrue(shown, shown.matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d - \\d\\d:\\d\\d"));
		// The minute can roll over between the first fetch and the display, so a match with either
		// the earlier or a fresh server answer is accepted.
		assertTrue(shown, shown.equals(before) || shown.equals(serverNext("52345", "24", "e")));
	}

	@Test
	public void aFavouriteOpensItsScreenAndAFolderItsContent() {
		MainView main = AppRun.firstRun();
		FavoritesManager fm = AppRun.manager();
		fm.addFolder(new FavFolder("Maison", "Maison"));
		fm.addItemToFolder("Maison", STOP);
		for (FavoriteObject fo : new FavoriteObject[] { BUS, STATION, TRIP }) {
			fm.addItem(fo);
		}
		ListView list = openTab(main);
		FavoritesMainActivity fav = (FavoritesMainActivity) AppRun.screen(main);

		// Row 0 is the folder, so clicking it swaps the list to its content, which holds only
		// STOP.
		click(list, 0);
		assertEquals(1, list.getCount());
		assertEquals("52345 - Sherbrooke / Saint-Denis", text(list, 0, R.id.busStopNameF));
		// A full back press needs both the down and the up event; it returns to the top list of
		// the folder plus three items.
		fav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		fav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRun.waitFor(() -> true);
		assertEquals(4, list.getCount());

		// Row 1 is BUS, which opens the stop list in tab 0 with route and direction as extras.
		click(list, 1);
		Activity stops = opened(main, 0, BusStopActivity.class);
		assertEquals("24", stops.getIntent().getStringExtra("BUS_NUMBER"));
		assertEquals("e", stops.getIntent().getStringExtra("BUS_DIRECTION"));

		openTab(main);
		// The first click opens the folder again and the second opens STOP, whose timetable also
		// lands in tab 0.
		click(list, 0);
		click(list, 0);
		Activity timetable = opened(main, 0, BusStopTimeTableActivity.class);
		assertEquals("52345", timetable.getIntent().getStringExtra("STOP_CODE"));
		// The tag joins route and direction: "24" and "e" give "24e".
		assertEquals("24e", timetable.getIntent().getStringExtra("BUS_TAG"));

		openTab(main);
		click(list, 2);
		Activity station = opened(main, 1, MetroStationActivity.class);
		assertEquals("1", station.getIntent().getStringExtra("METRO_LINE_ID"));
		assertEquals("10146", station.getIntent().getStringExtra("METRO_STATION_ID"));
		assertEquals("Berri-UQAM", station.getIntent().getStringExtra("METRO_STATION_NAME"));

		openTab(main);
		// Row 3 is TRIP, which switches to the planner in tab 3 and fills its static from and to
		// fields with the trip's ends.
		click(list, 3);
		opened(main, 3, MapMainActivity.class);
		assertEquals("52345", MapMainActivity.inputFromTextView.getText().toString());
		assertEquals("Station Berri UQAM", MapMainActivity.inputToTextView.getText().toString());
	}

	@Test
	public void aLongPressDeletesAfterConfirmation() {
		MainView main = AppRun.firstRun();
		FavoritesManager fm = AppRun.manager();
		fm.addItem(BUS);
		fm.addItem(STATION);
		fm.addFolder(new FavFolder("Maison", "Maison"));
		fm.addItemToFolder("Maison", TRIP);
		ListView list = openTab(main);

		// Rows here are BUS, STATION, then the folder; cancelling the first prompt must leave all
		// three.
		row(list, 0).performLongClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Supprimer le favoris", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		ask.findViewById(R.id.ButtonCancel).performClick();
		assertEquals(3, list.getCount());
		row(list, 0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonConfirm).performClick();
		AppRun.waitFor(() -> true);
		assertEquals("Favoris supprimé", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getCount());
		assertEquals("Berri-UQAM", text(list, 0, R.id.stationNameF));
		// The inventory check shows the deletion reached the manager, not only the adapter.
		assertEquals(2, AppRun.manager().getInventory().length);

		// Row 1 is now the folder; deleting TRIP inside it leaves it empty.
		click(list, 1);
		row(list, 0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonConfirm).performClick();
		AppRun.waitFor(() -> true);
		assertEquals(0, list.getCount());
		// Back reads the file again: the folder stays empty.
		FavoritesMainActivity fav = (FavoritesMainActivity) AppRun.screen(main);
		fav.onBackPressed();
		click(list, 1);
		assertEquals(0, list.getCount());
	}

	@Test
	public void dragReordersAndSlideRemovesInTheListAndInAFolderAndBothAreKept() {
		MainView main = AppRun.firstRun();
		FavoritesManager fm = AppRun.manager();
		fm.addItem(BUS);
		fm.addItem(STATION);
		fm.addItem(TRIP);
		fm.addFolder(new FavFolder("Maison", "Maison"));
		fm.addItemToFolder("Maison", BUS);
		fm.addItemToFolder("Maison", STATION);
		fm.addItemToFolder("Maison", TRIP);
		ListView list = openTab(main);

		// A purely vertical drag (dx 0) from row 0 to row 2 turns BUS, STATION, TRIP into STATION,
		// TRIP, BUS.
		drag(list, 0, 2, 0);
		assertEquals("Berri-UQAM", text(list, 0, R.id.stationNameF));
		assertEquals("Travail", text(list, 1, R.id.stationNameF));
		assertEquals("24 - Sherbrooke", text(list, 2, R.id.busNameF));
		// Sliding row 1 sideways by three quarters of the list width removes TRIP, leaving
		// STATION, BUS and the folder.
		drag(list, 1, 1, list.getWidth() * 3 / 4);
		assertEquals(3, list.getCount());
		assertEquals("24 - Sherbrooke", text(list, 1, R.id.busNameF));

		// Row 2 is the folder holding BUS, STATION, TRIP; moving TRIP to the top and sliding BUS
		// away leaves TRIP, STATION.
		click(list, 2);
		drag(list, 2, 0, 0);
		assertEquals("Travail", text(list, 0, R.id.stationNameF));
		drag(list, 1, 1, list.getWidth() * 3 / 4);
		assertEquals(2, list.getCount());

		// Leaving the tab saves; a new start shows the same lists.
		main.getTabWidget().getChildAt(0).performClick();
		// AppRun.launch() gives a new start, so these rows come from what was saved, not from
		// memory.
		list = openTab(AppRun.launch());
		assertEquals(3, list.getCount());
		assertEquals("Berri-UQAM", text(list, 0, R.id.stationNameF));
		assertEquals("24 - Sherbrooke", text(list, 1, R.id.busNameF));
		click(list, 2);
		assertEquals(2, list.getCount());
		assertEquals("Travail", text(list, 0, R.id.stationNameF));
		assertEquals("Berri-UQAM", text(list, 1, R.id.stationNameF));
	}

	@Test
	public void theMenuMakesANewEmptyFolderAndOffersOptionsAndExit() {
		MainView main = AppRun.firstRun();
		ListView list = openTab(main);
		FavoritesMainActivity fav = (FavoritesMainActivity) AppRun.screen(main);
		// The PopupMenu serves only as a source of an empty Menu to hand to onPrepareOptionsMenu.
		Menu menu = new PopupMenu(fav, null).getMenu();
		fav.onPrepareOptionsMenu(menu);
		assertEquals("Nouveau dossier", menu.getItem(0).getTitle().toString());
		assertEquals("Options", menu.getItem(1).getTitle().toString());
		assertEquals("Quitter l'application", menu.getItem(2).getTitle().toString());

		// The first item shows the naming dialog; naming it "Travail" creates that folder.
		fav.onOptionsItemSelected(menu.getItem(0));
		assertEquals("OK", ((TextView) name("Travail").findViewById(R.id.ButtonConfirm)).getText().toString());
		// A name taken asks for another in a dialog that closes once the folder is made.
		fav.onOptionsItemSelected(menu.getItem(0));
		// Giving "Travail" again is refused, and the test expects the dialog to close only after
		// the free name "Soir" is given.
		name("Travail");
		assertFalse(name("Soir").isShowing());
		// Two folders now exist, Travail first, and opening it shows no rows.
		assertEquals(2, list.getCount());
		assertEquals("Travail", text(list, 0, R.id.folderNameF));
		click(list, 0);
		assertEquals(0, list.getCount());

		// Inside the folder the menu has Options and Exit only; a long press on the tab leaves it.
		fav.onPrepareOptionsMenu(menu);
		assertEquals(2, menu.size());
		// Tab child 2 is the favourites tab; the long press returns from the folder to the top
		// list of two folders.
		main.getTabWidget().getChildAt(2).performLongClick();
		assertEquals(2, list.getCount());
		fav.onPrepareOptionsMenu(menu);
		assertEquals("Nouveau dossier", menu.getItem(0).getTitle().toString());
		fav.onOptionsItemSelected(menu.getItem(1));
		// Options is checked through the intent the shadow records as the next started activity.
		assertEquals(ConfigurationActivity.class.getName(), shadowOf((Activity) fav).getNextStartedActivity().getComponent().getClassName());
		// Exit asks for confirmation; confirming kills the process, which ShadowProcess records.
		fav.onOptionsItemSelected(menu.getItem(2));
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonConfirm).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void thePickerGivesThePlannerAStopOrAStationAtTopOrInAFolder() {
		MainView main = AppRun.firstRun();
		FavoritesManager fm = AppRun.manager();
		fm.addItem(BUS);
		fm.addItem(STATION);
		fm.addFolder(new FavFolder("Maison", "Maison"));
		fm.addItemToFolder("Maison", STOP);
		fm.addItemToFolder("Maison", TRIP);
		// Tab child 3 is the planner, whose favourites buttons open the picker.
		main.getTabWidget().getChildAt(3).performClick();
		AppRun.waitFor(() -> true);
		Activity planner = AppRun.screen(main);
		List<GeoPoint> points = new ArrayList<GeoPoint>();

		ListView picker = pick(planner, R.id.fromFavoritesIMG, points);
		// The picker lists only stops and stations, so BUS is left out and the top level shows
		// STATION and the folder.
		assertEquals(2, picker.getCount());
		click(picker, 0);
		assertEquals("Station Berri UQAM", MapMainActivity.inputFromTextView.getText().toString());

		picker = pick(planner, R.id.toFavoritesIMG, points);
		// Row 1 is the folder; inside it only STOP shows, as TRIP is left out.
		click(picker, 1);
		assertEquals(1, picker.getCount());
		assertEquals("52345 - Sherbrooke / Saint-Denis", text(picker, 0, R.id.busStopNameF));
		click(picker, 0);
		assertEquals("52345", MapMainActivity.inputToTextView.getText().toString());
		// points holds the station's position from the first pick and the stop's from the second,
		// compared in E6 units with a tolerance of 1.
		assertEquals(45515190, points.get(0).getLatitudeE6(), 1);
		assertEquals(-73565650, points.get(1).getLongitudeE6(), 1);
	}

	/**
	 * Touches the planner's favourites button, opens the picker it asks for and returns the
	 * picker's list; the position each choice gives the planner is added to points.
	 */
	static ListView pick(Activity planner, int button, List<GeoPoint> points) {
		// The click makes the planner start the picker; the shadow hands back that intent instead
		// of launching it.
		planner.findViewById(button).performClick();
		Intent intent = shadowOf(planner).getNextStartedActivity();
		// The planner's listener must be read from the static field before it is replaced, or the
		// wrapper would forward to itself.
		OnFavoritesModalViewSelectionListener plannerListener = FavoritesPickerActivity.selectionListener;
		FavoritesPickerActivity.setOnFavoriteSelectionListener(new OnFavoritesModalViewSelectionListener() {
			public void onSelectionForDeparture(String location, GeoPoint point) {
				points.add(point);
				plannerListener.onSelectionForDeparture(location, point);
			}

			public void onSelectionForDestination(String location, GeoPoint point) {
				points.add(point);
				plannerListener.onSelectionForDestination(location, point);
			}
		});
		// setup() takes the picker through create, start and resume with the planner's intent, so
		// it builds the list the planner asked for.
		FavoritesPickerActivity picker = Robolectric.buildActivity(FavoritesPickerActivity.class, intent).setup().get();
		AppRun.waitFor(() -> true);
		return (ListView) picker.findViewById(R.id.FavoritesModalListView);
	}

	/** Types a name in the naming dialog shown and confirms it; returns that dialog. */
	static Dialog name(String folder) {
		// The dialog is the latest shown, so this must follow the action that opens it.
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.folderName)).setText(folder);
		name.findViewById(R.id.ButtonConfirm).performClick();
		AppRun.waitFor(() -> true);
		return name;
	}

	/** Touches the favourites tab and returns its list, laid out. */
	static ListView openTab(MainView main) {
		// Tab child 2 is the favourites tab; waiting lets its list fill and lay out before it is
		// returned.
		main.getTabWidget().getChildAt(2).performClick();
		FavoritesMainActivity fav = (FavoritesMainActivity) AppRun.screen(main);
		AppRun.waitFor(() -> true);
		return fav.getListView();
	}

	/**
	 * Puts a finger on the grabber of the row at from, moves it dx to the side and onto the row at
	 * to, and lifts it.
	 */
	static void drag(ListView list, int from, int to, int dx) {
		AppRun.waitFor(() -> true);
		View grabber = row(list, from).findViewById(R.id.icon);
		// The touch starts at the centre of the grabber icon and of the row, and ends at the
		// centre of the target row; with a row top 0, height 100 and target top 200, y is 50 and
		// toY 250.
		float x = grabber.getLeft() + grabber.getWidth() / 2f;
		float y = row(list, from).getTop() + row(list, from).getHeight() / 2f;
		float toY = row(list, to).getTop() + row(list, to).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move goes halfway both across and down, here to y 150 and dx/2, at 150 ms, before
		// the lift at 300 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, x + dx / 2f, (y + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + dx, toY, 0));
		AppRun.waitFor(() -> true);
	}

	/** The next passages the HastInfo server gives now for the stop and route, as a row shows them. */
	static String serverNext(String stop, String bus, String direction) {
		StringBuilder next = new StringBuilder();
		// The query joins today's date, the current time, the stop, the accessibility level, route
		// and direction with semicolons.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL("http://api.transit.example/passage-api-hastinfo2012/stm_info.aspx?requestType=101&query="
				+ DateTimeUtils.currentDateToString() + ";" + DateTimeUtils.getCurrentTime() + ";" + stop + ";" + CfgManager.getAccessibilityLevel() + ";" + bus + ";"
				+ direction).openStream(), "UTF-8"))) {
			for (String line; (line = in.readLine()) != null;) {
				// Each line's first four characters become HH:MM, so "1432" gives "14:32", joined
				// by " - " as on the row.
				next.append(next.length() == 0 ? "" : " - ").append(line, 0, 2).append(':').append(line, 2, 4);
			}
		} catch (IOException e) {
			// A failed read becomes an AssertionError so the calling test fails without declaring
			// IOException.
			throw new AssertionError(e);
		}
		return next.toString();
	}

	static void click(ListView list, int position) {
		// Waiting first makes sure the row is laid out; waiting after lets the opened screen or
		// list settle.
		AppRun.waitFor(() -> true);
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		AppRun.waitFor(() -> true);
	}

	/** Checks that the tab shown is this one and its screen this class; returns the screen. */
	static Activity opened(MainView main, int tab, Class<?> screen) {
		assertEquals(tab, main.getTabHost().getCurrentTab());
		Activity shown = AppRun.screen(main);
		assertEquals(screen, shown.getClass());
		return shown;
	}

	static View row(ListView list, int position) {
		// A child index is the position minus the first visible one: with first visible 3,
		// position 5 is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(ListView list, int position, int id) {
		return AppRun.text(row(list, position), id);
	}

	static int iconOf(View row, int id) {
		// The drawable's shadow keeps the resource id it was created from, which is compared with
		// R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
