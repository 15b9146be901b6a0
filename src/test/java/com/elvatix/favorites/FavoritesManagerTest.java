package com.elvatix.favorites;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.elvatix.stm.AppRun;

@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {

	static final FavoriteObject BUS = new FavoriteObject(2, new BusFav("24", "e"));
	static final FavoriteObject STOP = new FavoriteObject(3, new BusStopFav("24", "e", "52345"));
	static final FavoriteObject STATION = new FavoriteObject(4, new MetroStationFav("1", "10146", "Berri-UQAM"));

	@Test
	public void foldersMovesAndRemovalsAreKeptInTheFileAcrossARestart() {
		AppRun.useStorage();
		new File(AppRun.STORAGE, "stmdata/favoris/favorites.stm").delete();
		List<String> said = new ArrayList<String>();
		FavoritesManager fm = manager(said);

		// A folder needs a name of its own: not blank, not the root's, not one already used.
		for (String name : new String[] { "Maison", "Maison", "Favoris", " ", "Travail" }) {
			fm.addFolder(new FavFolder(name, name));
		}
		assertEquals(Arrays.asList("new", "exists Maison", "exists Favoris", "error 0", "new"), said);
		assertArrayEquals(new String[] { "Favoris", "Maison", "Travail" }, fm.getFoldersNames("fr"));

		// An item is kept once in the list and once in a folder.
		fm.addItem(BUS);
		fm.addItem(BUS);
		fm.addItemToFolder("Maison", STOP);
		fm.addItemToFolder("Maison", STOP);
		fm.addItemToFolder("Maison", STATION);
		assertEquals(Arrays.asList("1Maison0", "1Travail0", BUS.getTag()), tags(fm.getInventory()));
		assertEquals(Arrays.asList(STOP.getTag(), STATION.getTag()), tags(fm.getFolderContent("Maison")));

		// Moving inside a folder reorders its content; moving across it leaves the content alone.
		fm.moveItemInFolder("Maison", 0, 1);
		fm.moveItem(2, 0);
		fm.moveItem(1, 2);
		assertEquals(Arrays.asList(BUS.getTag(), "1Travail0", "1Maison0"), tags(fm.getInventory()));
		assertEquals(Arrays.asList(STATION.getTag(), STOP.getTag()), tags(fm.getFolderContent("Maison")));
		assertEquals(tags(fm.getInventory()), tags(manager(said).getInventory()));

		// A removal in a folder is saved at once; the gesture's quick removal waits for the save
		// on pause.
		fm.removeItemInFolder("Maison", STATION);
		assertEquals(Arrays.asList(STOP.getTag()), tags(manager(said).getFolderContent("Maison")));
		fm.removeItemQuickly(BUS);
		assertEquals(3, manager(said).getInventory().length);
		fm.commitChangeOnPause();
		FavoritesManager restarted = manager(said);
		assertEquals(Arrays.asList("1Travail0", "1Maison0"), tags(restarted.getInventory()));
		assertEquals(Arrays.asList(STOP.getTag()), tags(restarted.getFolderContent("Maison")));
		assertEquals(0, restarted.getFolderContent("Travail").length);
	}

	/** A manager reading the file again, as a new start does; what it reports goes to said. */
	private static FavoritesManager manager(List<String> said) {
		FavoritesManager fm = new FavoritesManager();
		fm.setManagerInterface(new FavoritesManagerInterface() {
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
		});
		fm.initInventory();
		return fm;
	}

	private static List<String> tags(FavoriteObject[] objects) {
		List<String> tags = new ArrayList<String>();
		for (FavoriteObject fo : objects) {
			tags.add(fo.getTag());
		}
		return tags;
	}
}
