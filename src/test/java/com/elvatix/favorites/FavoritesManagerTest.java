package com.elvatix.favorites;

import static com.elvatix.stm.AppRun.BUS;
import static com.elvatix.stm.AppRun.STATION;
import static com.elvatix.stm.AppRun.STOP;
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

	@Test
	public void aFolderNeedsANameOfItsOwnAndAnItemIsKeptOnce() {
		AppRun.useStorage();
		new File(AppRun.STORAGE, "stmdata/favoris/favorites.stm").delete();
		List<String> said = new ArrayList<String>();
		FavoritesManager fm = AppRun.manager(said);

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

		// A folder file that cannot be read is reported.
		said.clear();
		new FavoriteFolderManager(new File(AppRun.STORAGE, "stmdata/favoris/none").getPath(), AppRun.listener(said));
		assertEquals(Arrays.asList("error -1"), said);
	}

	private static List<String> tags(FavoriteObject[] objects) {
		List<String> tags = new ArrayList<String>();
		for (FavoriteObject fo : objects) {
			tags.add(fo.getTag());
		}
		return tags;
	}
}
