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
		CfgManager.LOCALE = null;
		cm.initConfiguration();
		assertTrue(CfgManager.isInit());
		assertEquals("fr", CfgManager.LOCALE);
		assertEquals("regular", cm.getBusServiceState());
		assertFalse(CfgManager.METRO_ALPHA || CfgManager.MAP_SATELLITE || CfgManager.BIXI_DISPLAY || CfgManager.COMMUNAUTO_DISPLAY);
	}

	@Test
	public void aSetterSavesTheFileThatALaterReadGivesBack() {
		AppRun.useStorage();
		FILE.delete();
		new CfgManager().setMapShowBixiState("true");
		CfgManager.BIXI_DISPLAY = false;
		CfgManager reader = new CfgManager();
		reader.initConfiguration();
		assertTrue(CfgManager.BIXI_DISPLAY);
		assertEquals("fr", reader.getLocale());
		FILE.delete();
		new CfgManager();
	}

	@Test
	public void aRejectedOrCorruptFileReadsAsEmpty() throws IOException {
		AppRun.useStorage();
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

		FILE.delete();
		new CfgManager();
	}

	@Test
	public void theBusServiceGivesTheAccessibilityLevel() {
		AppRun.useStorage();
		String saved = CfgManager.SERVICE_TYPE;
		String[][] levels = { { "regular", "any" }, { "rmobility", "rm" }, { "WC", "wc" }, { "other", "any" } };
		for (String[] level : levels) {
			CfgManager.SERVICE_TYPE = level[0];
			assertEquals(level[1], CfgManager.getAccessibilityLevel());
		}
		// A wheelchair service counts as reduced mobility too; only "regular" is the regular one.
		CfgManager.SERVICE_TYPE = "wc";
		assertTrue(CfgManager.getWheelChairState() && CfgManager.getReducedMobilityState() && !CfgManager.getRegularState());
		CfgManager.SERVICE_TYPE = "rmobility";
		assertTrue(!CfgManager.getWheelChairState() && CfgManager.getReducedMobilityState());
		CfgManager.SERVICE_TYPE = saved;
	}
}
