/*
 * Checks the app's start: the splash screen's two-second hand-off, the first download of the
 * schedules bundle and its loading, the update offer for an old or expired bundle, the five tabs
 * and their language, and leaving the app from a menu. Tests run against the storage folder AppRun
 * prepares, and write or remove files in it to steer what the start finds. Dialog state is read
 * through Robolectric's shadows, which keep the latest dialog, so the shadow is reset before each
 * launch whose question is checked.
 */
package com.elvatix.stm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elvatix.config.CfgManager;
import com.elvatix.transitfiles.BusListReader;
import com.elvatix.transitfiles.StopListReader;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheMainViewAfterTwoSeconds() {
		AppRun.useStorage();
		long start = System.currentTimeMillis();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertNotNull(splash.findViewById(android.R.id.content));
		Intent next = AppRun.waitFor(() -> shadowOf(splash).getNextStartedActivity());
		// 1900 rather than 2000 ms leaves room for clock steps around the two-second delay.
		assertTrue(System.currentTimeMillis() - start >= 1900);
		assertEquals(MainView.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstRunDownloadsTheBundleAndLoadsIt() throws IOException {
		// Empty storage makes the start find no bundle and ask for the download.
		AppRun.deleteRecursive(AppRun.STORAGE);
		// A folder where the download goes makes it fail: the progress goes and the question
		// comes back.
		File inTheWay = new File(AppRun.STORAGE, "stm.zip");
		inTheWay.mkdirs();
		AppRun.launch();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vous devez télécharger les horaires pour continuer.", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait skips the first dialog and any progress dialog, so it ends on the question
		// shown again after the failure.
		AlertDialog again = AppRun.waitFor(() -> {
			AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			return latest != ask && !(latest instanceof ProgressDialog) ? latest : null;
		});
		assertEquals("Vous devez télécharger les horaires pour continuer.", shadowOf(again).getMessage().toString());
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		inTheWay.delete();
		AppRun.answerAndWait(DialogInterface.BUTTON_POSITIVE);
		// The bundle unpacks under stm/stm, with the schedules database and the metro file.
		assertTrue(new File(AppRun.STORAGE, "stm/stm/schedules.db").exists());
		assertTrue(new File(AppRun.STORAGE, "stm/stm/metro/metro.xml").exists());
		assertNotNull(StopListReader.getStopForStopId("52345"));
		assertEquals("Sherbrooke", BusListReader.getBusForBusId("24e").getName());
		// The first night bus must carry the night-service flag.
		assertTrue(BusListReader.getNightBusList().get(0).isNightService());

		// Once the bundle is there, a new start does not ask again. A line of spaces ending the
		// holidays file is skipped.
		try (FileWriter holidays = new FileWriter(new File(AppRun.STORAGE, "stm/holidays.isr"), true)) {
			holidays.write(" \n");
		}
		// Cleared so that a null latest dialog below means this launch showed none.
		ShadowAlertDialog.reset();
		AppRun.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anOldBundleOrAPastLastDateOffersTheUpdate() throws IOException {
		AppRun.firstRun();
		// Version file: version number, a text, and a last date as yyyymmdd; 2017.1 is older than
		// the bundle offered.
		writeVersion("2017.1\nold bundle\n20991231\n");
		ShadowAlertDialog.reset();
		AppRun.launch();
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Une mise à jour des horaires est disponible.", shadowOf(update).getTitle().toString());
		AppRun.answerAndWait(DialogInterface.BUTTON_POSITIVE);
		// The offered bundle, version 2018.3 or later, is now in use.
		assertTrue(Double.valueOf(CfgManager.DATABASE_VERSION) >= 2018.3);

		// A newer version number with a last date already past still brings the question.
		writeVersion("2026.4\nexpired bundle\n20200101\n");
		ShadowAlertDialog.reset();
		AppRun.launch();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void fiveTabsWithTheBusSearchFirstAndTitlesInTheLanguage() {
		MainView main = AppRun.firstRun();
		TabWidget tabs = main.getTabWidget();
		String[] titles = { "BUS", "MÉTRO", "FAVORIS", "PLANIFICATEUR", "INFORMATIONS" };
		for (int i = 0; i < titles.length; i++) {
			RelativeLayout tab = (RelativeLayout) tabs.getChildAt(i);
			assertEquals(titles[i], ((TextView) tab.getChildAt(1)).getText().toString());
			// In each tab, child 0 is the icon and child 1 the title.
			assertNotNull(((ImageView) tab.getChildAt(0)).getDrawable());
		}
		Activity bus = AppRun.screen(main);
		assertEquals(BusMainActivity.class, bus.getClass());
		assertNotNull(bus.findViewById(R.id.EditText01));
		ListView rows = (ListView) bus.findViewById(R.id.BusListView);
		// getView with a null convertView builds a fresh row to read.
		assertEquals("Service de jour", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.menuTitle)).getText().toString());
		assertEquals("Service de nuit", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.menuTitle)).getText().toString());

		// The static call retitles the tabs already built; French is set back so later tests read
		// French titles.
		MainView.updateForLocale("en");
		assertEquals("TRIP PLANNER", ((TextView) ((RelativeLayout) tabs.getChildAt(3)).getChildAt(1)).getText().toString());
		MainView.updateForLocale("fr");
	}

	@Test
	public void exitFromATabMenuClosesTheApplication() {
		AppRun.firstRun();
		// A PopupMenu only supplies a Menu instance for the tab's callbacks to fill.
		Menu menu = new PopupMenu(BusTab.busTab, null).getMenu();
		BusTab.busTab.onPrepareOptionsMenu(menu);
		// Item 1 is the exit entry.
		assertEquals("Quitter l'application", menu.getItem(1).getTitle().toString());
		// It asks first: "Non" keeps the application, "Oui" closes it.
		BusTab.busTab.onOptionsItemSelected(menu.getItem(1));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("Êtes-vous certain de vouloir quitter l'application?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.ButtonCancel).performClick();
		assertFalse(ask.isShowing());
		// ShadowProcess only records the kill request, so the test run goes on and can check it.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		BusTab.busTab.onOptionsItemSelected(menu.getItem(1));
		assertEquals("Oui", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ButtonConfirm)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.ButtonConfirm).performClick();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private static void writeVersion(String text) throws IOException {
		try (FileWriter out = new FileWriter(new File(AppRun.STORAGE, "stm/version.isr"))) {
			out.write(text);
		}
	}
}
