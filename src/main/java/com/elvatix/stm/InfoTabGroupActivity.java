package com.elvatix.stm;

/**
 * Tab group of the info tab.
 */
public class InfoTabGroupActivity extends TabGroupActivity {

	public static void popToActivity(String id) {
		popTo(InfoTabGroupActivity.class, id);
	}
}
