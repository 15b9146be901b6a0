/*
 * Drives the app through Robolectric from a first run, as a user would: the information tab's four
 * rows and the screens they open, the settings screen reached from a tab's options menu, the
 * switch to English, and the page views the analytics tracker records. Every test starts from
 * AppRun.firstRun and works on the MainView it returns. The helpers at the bottom click tabs, list
 * rows and preference rows, then idle the main looper so posted work such as dialogs is done
 * before the asserts. Tests that change saved settings write the defaults back through CfgManager
 * at their end, because later starts read them back from the saved configuration.
 */
package com.elvatix.stm;

import static com.elvatix.stm.AppRun.row;
import static com.elvatix.stm.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatix.analytics.Analytics;
import com.elvatix.analytics.Analytics.AnalyticsAction;
import com.elvatix.config.CfgManager;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/** The information tab, the settings screen, the language switch and the analytics page views. */
@RunWith(RobolectricTestRunner.class)
public class InformationsSettingsTest {

	@Test
	public void informationTabOpensEachScreenInTheLanguageWithItsPageView() {
		MainView main = AppRun.firstRun();
		ListView list = infoTab(main);
		// The first run is in French, so the rows carry French titles, each with an icon drawable.
		String[] titles = { "Tarifs", "Centres de services", "Nous joindre", "À propos" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(row(list, i), R.id.title));
			assertNotNull(((ImageView) row(list, i).findViewById(R.id.image)).getDrawable());
		}

		// open clicks the row, checks the screen class and the last page view, then goes back; the
		// returned activity still holds its views for the checks that follow.
		Activity fares = open(main, list, 0, TarifsActivity.class, "-Visite de la page Tarif (FRANÇAIS)");
		assertEquals("Tarifs", text(fares.getWindow().getDecorView(), R.id.listText));
		ListView rows = (ListView) fares.findViewById(R.id.listTest);
		assertEquals("1 passage", text(row(rows, 0), R.id.lFareName));
		// Prices use the French form, with a decimal comma and the dollar sign after the number.
		assertEquals("3,25 $", text(row(rows, 0), R.id.lPrice));

		Activity services = open(main, list, 1, CentresDeServicesActivity.class, "-Visite de la page Centres de services (FRANÇAIS)");
		// page reads the HTML last loaded into the screen's WebView, taken from its Robolectric
		// shadow.
		assertTrue(page(services).contains("Station Berri-UQAM"));
		Activity contact = open(main, list, 2, NousJoindreActivity.class, "-Visite de la page Nous joindre (FRANÇAIS)");
		assertTrue(page(contact).contains("Renseignements"));
		Activity about = open(main, list, 3, AProposActivity.class, "-Visite de la page À propos (FRANÇAIS)");
		assertTrue(text(about.getWindow().getDecorView(), R.id.AboutTextView).startsWith("Propriété intellectuelle"));
	}

	@Test
	public void settingsAreSavedShownAgainAndTakeEffect() {
		MainView main = AppRun.firstRun();
		// The settings are reached from item 0 of the bus tab's options menu.
		ConfigurationActivity config = openSettings(main, BusTab.busTab);

		// Clicking the bus service row opens a list dialog, and choose(2) picks its third entry;
		// the summary and CfgManager's static level change right away.
		click(config, "bus_service");
		choose(2);
		assertEquals("Service pour fauteuil roulant", config.findPreference("bus_service").getSummary().toString());
		assertEquals("wc", CfgManager.getAccessibilityLevel());
		// The checkboxes start unchecked on a first run, so one click each turns them on.
		click(config, "metro_aplha_order");
		String[] boxes = { "map_satellite", "map_bixi", "map_communauto" };
		for (String key : boxes) {
			click(config, key);
		}
		assertTrue(CfgManager.MAP_SATELLITE && CfgManager.BIXI_DISPLAY && CfgManager.COMMUNAUTO_DISPLAY);

		// Read back from cfg.stm, then shown again by a new settings screen.
		CfgManager cm = new CfgManager();
		cm.initConfiguration();
		assertEquals("wc", cm.getBusServiceState());
		assertTrue(cm.getMetroAlphaOrderStatus() && cm.getMapSatelliteViewStatus() && cm.getMapShowBixiStatus() && cm.getMapShowCommunautoStatus());
		// A second settings screen must show the stored values, not the defaults.
		config = openSettings(main, BusTab.busTab);
		assertEquals("wc", ((ListPreference) config.findPreference("bus_service")).getValue());
		assertTrue(((CheckBoxPreference) config.findPreference("metro_aplha_order")).isChecked());
		for (String key : boxes) {
			assertTrue(key, ((CheckBoxPreference) config.findPreference(key)).isChecked());
		}

		// Defaults go back into the saved file as text, so later tests start unchanged.
		cm.setBusState("regular");
		cm.setMetroAlphaOrderState("false");
		cm.setMapSatelliteState("false");
		cm.setMapShowBixiState("false");
		cm.setMapShowCommunautoState("false");
	}

	@Test
	public void englishUpdatesTabsSettingsMenusAndScreensAndIsKept() {
		MainView main = AppRun.firstRun();
		infoTab(main);
		ConfigurationActivity config = openSettings(main, InformationsTab.infoTab);
		// Entry 1 of the language dialog is English.
		click(config, "locale");
		choose(1);
		assertEquals("en", CfgManager.LOCALE);

		// Tab titles are upper case; tabs 3 and 4 are the planner and the information tab.
		assertEquals("TRIP PLANNER", tabTitle(main, 3));
		assertEquals("INFORMATION", tabTitle(main, 4));
		// Positions 0 and 3 are top-level entries of the preference screen, titled apart from the
		// preferences inside them.
		assertEquals("Language", config.getPreferenceScreen().getPreference(0).getTitle().toString());
		assertEquals("Trip Planner", config.getPreferenceScreen().getPreference(3).getTitle().toString());
		assertEquals("English", config.findPreference("locale").getSummary().toString());
		String[][] titles = { { "locale", "Language selection" }, { "bus_service", "Display of service" },
				{ "metro_aplha_order", "Alphabetical order" }, { "map_satellite", "Satellite view" },
				{ "map_bixi", "Bixi stations" }, { "map_communauto", "Communauto stations" } };
		for (String[] title : titles) {
			assertEquals(title[1], config.findPreference(title[0]).getTitle().toString());
		}
		// Item 0 of the menu opens the settings (see openSettings); item 1 leaves the app.
		assertEquals("Exit the application", menu(InformationsTab.infoTab).getItem(1).getTitle().toString());

		// Back in the app: the screens follow on their next resume.
		Instrumentation instrumentation = new Instrumentation();
		// A pause then resume through Instrumentation stands for coming back to the app; the list
		// is looked up again afterwards because the resume refreshes the screen.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		ListView list = (ListView) AppRun.screen(main).findViewById(R.id.InformationListView);
		assertEquals("Fares", text(row(list, 0), R.id.title));
		Activity about = open(main, list, 3, AProposActivity.class, "-Visite de la page À propos (ANGLAIS)");
		assertTrue(text(about.getWindow().getDecorView(), R.id.AboutTextView).startsWith("Intellectual property"));

		// A new process starts with the class's default; cfg.stm gives English back.
		CfgManager.LOCALE = CfgManager.LOCALE_FR;
		// launch starts the app without first-run handling and reads the locale back from the
		// configuration.
		MainView again = AppRun.launch();
		assertEquals("en", CfgManager.LOCALE);
		assertEquals("INFORMATION", tabTitle(again, 4));

		// French is written back to the file and pushed to the tabs so later tests see French
		// again.
		CfgManager cm = new CfgManager();
		cm.initConfiguration();
		cm.setLocale(CfgManager.LOCALE_FR);
		MainView.updateForLocale(CfgManager.LOCALE_FR);
	}

	@Test
	public void analyticsKeepsUsageAtStartAndEachActionAsPageViews() {
		AppRun.firstRun();
		List<String> views = GoogleAnalyticsTracker.getInstance().getPageViews();
		// The start page view ends with today's date in the same yyyyMMdd pattern the test
		// formats.
		assertEquals("-Utilisation sur android " + new SimpleDateFormat("yyyyMMdd").format(new Date()), views.get(views.size() - 1));

		// An action with its detail, as a metro station gives it.
		Analytics.TriggerAction(AnalyticsAction.METRO_INFORMATION_REQUEST, "BERRI-UQAM");
		views = GoogleAnalyticsTracker.getInstance().getPageViews();
		assertEquals("-Information sur la station de métro: BERRI-UQAM", views.get(views.size() - 1));
	}

	/** Clicks the information tab and gives its list. */
	private static ListView infoTab(MainView main) {
		// Tab 4 is the information tab; AppRun.screen gives the activity now shown in the tab
		// content.
		main.getTabWidget().getChildAt(4).performClick();
		return (ListView) AppRun.screen(main).findViewById(R.id.InformationListView);
	}

	/** Clicks a row of the information list, checks the screen opened and its page view, and goes back. */
	private static Activity open(MainView main, ListView list, int position, Class<?> screen, String pageView) {
		// The row's position serves as both position and id of the click.
		list.performItemClick(row(list, position), position, position);
		Activity shown = AppRun.screen(main);
		assertEquals(screen, shown.getClass());
		List<String> views = GoogleAnalyticsTracker.getInstance().getPageViews();
		assertEquals(pageView, views.get(views.size() - 1));
		// Back goes through the information tab's static activity, which returns to its list
		// screen.
		InformationsTab.infoTab.onBackPressed();
		assertEquals(InfoMainActivity.class, AppRun.screen(main).getClass());
		return shown;
	}

	private static Menu menu(Activity tab) {
		// A PopupMenu supplies an empty Menu that the tab's onPrepareOptionsMenu fills.
		Menu menu = new PopupMenu(tab, null).getMenu();
		tab.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Options in the tab's menu, then the settings screen it starts. */
	private static ConfigurationActivity openSettings(MainView main, Activity tab) {
		Menu menu = menu(tab);
		tab.onOptionsItemSelected(menu.getItem(0));
		// The intent started by the main activity is captured from its shadow and built into a
		// real settings activity, run through create, start and resume by setup.
		return Robolectric.buildActivity(ConfigurationActivity.class, shadowOf((Activity) main).getNextStartedActivity()).setup().get();
	}

	/** Clicks the settings row of the preference with this key. */
	private static void click(ConfigurationActivity config, String key) {
		ListView list = config.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The row is matched by identity with the Preference object, so categories and other
			// rows never match.
			if (adapter.getItem(i) == config.findPreference(key)) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				// Idling the main looper lets the preference's dialog or change be processed
				// before returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// The key is the message when no row holds that preference.
		throw new AssertionError(key);
	}

	/** Picks an entry of the list dialog shown. */
	private static void choose(int index) {
		// Works on the last alert dialog shown, such as a list preference's choices.
		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		list.performItemClick(row(list, index), index, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String page(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadData().data;
	}

	private static String tabTitle(MainView main, int tab) {
		// Each tab indicator is a RelativeLayout whose second child is the title TextView.
		return ((TextView) ((RelativeLayout) main.getTabWidget().getChildAt(tab)).getChildAt(1)).getText().toString();
	}
}
