/*
 * Checks how CfgManager handles its settings file. Constructing a CfgManager writes a default file
 * when none exists, and initConfiguration loads that file into static fields. A file that holds
 * some other object, or bytes that are not a serialized object, loads as unset values and leaves
 * isInit false.
 */
package com.elvatix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.elvatix.stm.AppRun;

/** The rules of the settings file cfg.stm. */
@RunWith(RobolectricTestRunner.class)
public class CfgManagerTest {

	private static final File FILE = new File(AppRun.STORAGE, "stmdata/configuration/cfg.stm");

	@Test
	public void aNewFileHoldsTheDefaults() {
		AppRun.useStorage();
		FILE.delete();
		CfgManager cm = new CfgManager();
		assertTrue(FILE.exists());
		// Cleared first, so the "fr" checked below comes from the file just written and not from
		// an earlier load.
		CfgManager.LOCALE = null;
		cm.initConfiguration();
		assertTrue(CfgManager.isInit());
		assertEquals("fr", CfgManager.LOCALE);
		assertEquals("regular", cm.getBusServiceState());
		assertFalse(CfgManager.METRO_ALPHA || CfgManager.MAP_SATELLITE || CfgManager.BIXI_DISPLAY || CfgManager.COMMUNAUTO_DISPLAY);
	}

	@Test
	public void aRejectedOrCorruptFileReadsAsEmpty() throws IOException {
		AppRun.useStorage();
		// Run first so the folder exists before the file is overwritten.
		new CfgManager();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(FILE))) {
			out.writeObject(new ArrayList<String>());
		}
		CfgManager cm = new CfgManager();
		cm.initConfiguration();
		assertFalse(CfgManager.isInit());
		assertNull(cm.getLocale());
		assertNull(CfgManager.LOCALE);

		try (FileOutputStream out = new FileOutputStream(FILE)) {
			out.write("not a map".getBytes("UTF-8"));
		}
		cm = new CfgManager();
		cm.initConfiguration();
		assertFalse(CfgManager.isInit());
		assertNull(CfgManager.SERVICE_TYPE);
		assertFalse(CfgManager.METRO_ALPHA);

		// Removed and built again so that later tests start from the default file.
		FILE.delete();
		new CfgManager();
	}
}
