package com.elvatix.stm;

/**
 * Tab group of the metro tab.
 */
public class MetroTabGroupActivity extends TabGroupActivity {

	/** Set while the settings screen is open from a tab, cleared when the main view resumes. */
	public static boolean fromConfig;

	public static void popToActivity(String id) {
		popTo(MetroTabGroupActivity.class, id);
	}
}
