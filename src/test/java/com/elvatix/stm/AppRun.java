package com.elvatix.stm;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvatix.favorites.BusFav;
import com.elvatix.favorites.BusStopFav;
import com.elvatix.favorites.FavoriteObject;
import com.elvatix.favorites.FavoritesManager;
import com.elvatix.favorites.FavoritesManagerInterface;
import com.elvatix.favorites.MetroStationFav;
import com.elvatix.favorites.TripFav;
import com.elvatix.stubs.ReplacementServers;
import com.elvatix.transitfiles.StopListReader;
import com.google.android.maps.GeoPoint;

/**
 * Runs the app as a user does: from its launcher intent, with the replacement servers up. The
 * external storage is one folder for the whole run, as on a phone, since the app keeps its paths in
 * static fields.
 */
public final class AppRun {

	public static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "stm-storage-" + ProcessHandle.current().pid());

	// Favourites of each kind.
	public static final FavoriteObject BUS = new FavoriteObject(2, new BusFav("24", "e"));
	public static final FavoriteObject STOP = new FavoriteObject(3, new BusStopFav("24", "e", "52345"));
	public static final FavoriteObject NIGHT_STOP = new FavoriteObject(3, new BusStopFav("361", "n", "52350"));
	public static final FavoriteObject STATION = new FavoriteObject(4, new MetroStationFav("1", "10146", "Berri-UQAM"));
	public static final FavoriteObject TRIP = new FavoriteObject(5, new TripFav("52345", "Station Berri UQAM", "Travail",
			new GeoPoint(45516330, -73565650), new GeoPoint(45515190, -73561050)));

	private AppRun() {
	}

	/** Launches from the launcher, touches the splash and returns the main view it opens. */
	public static MainView launch() {
		useStorage();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elvatix.stm");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent main = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		return Robolectric.buildActivity(MainView.class, main).setup().get();
	}

	/** Starts the replacement servers and points the external storage at the run's folder. */
	public static void useStorage() {
		ReplacementServers.start();
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
	}

	/** A first run on empty storage: launches, answers the download question with OK, waits for the data. */
	public static MainView firstRun() {
		deleteRecursive(STORAGE);
		MainView main = launch();
		answerAndWait(DialogInterface.BUTTON_POSITIVE);
		return main;
	}

	/** The screen shown: the current child of the current tab's group (or the tab's own activity). */
	public static Activity screen(MainView main) {
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		return tab instanceof ActivityGroup ? ((ActivityGroup) tab).getLocalActivityManager().getCurrentActivity() : tab;
	}

	/** Clicks a button of the dialog shown, then waits until the downloaded data is loaded. */
	static void answerAndWait(int button) {
		MainView.appReady = false;
		StopListReader.stopList = null;
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		waitFor(() -> MainView.appReady && StopListReader.stopList != null && StopListReader.isInit() ? true : null);
	}

	/** Lets the main thread and the app's own threads run until value gives something (10 s at most). */
	public static <T> T waitFor(Callable<T> value) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				T found = value.call();
				if (found != null) {
					return found;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out");
	}

	/** A manager of the favourites file, as the stars of the other tabs use it. */
	public static FavoritesManager manager() {
		return manager(new ArrayList<String>());
	}

	/** A manager reading the favourites file again, as a new start does; what it reports goes to said. */
	public static FavoritesManager manager(List<String> said) {
		FavoritesManager fm = new FavoritesManager();
		fm.setManagerInterface(listener(said));
		fm.initInventory();
		return fm;
	}

	/** A listener of the favourites that puts what it is told in said. */
	public static FavoritesManagerInterface listener(List<String> said) {
		return new FavoritesManagerInterface() {
			public void onReturnFavoritePos(int position) {
			}

			public void onNewFolderReturnSuccess() {
				said.add("new");
			}

			public void onNewFolderAlreadyExist(String folderName) {
				said.add("exists " + folderName);
			}

			public void onCommitChangeReturnError(int errorCode) {
				said.add("error " + errorCode);
			}

			public void onCommitChange(FavoriteObject[] favoritesObjects) {
			}
		};
	}

	/** The row the list's adapter gives for position. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}
}
