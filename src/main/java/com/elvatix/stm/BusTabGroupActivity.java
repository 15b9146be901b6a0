package com.elvatix.stm;

/**
 * Tab group of the bus tab.
 */
public class BusTabGroupActivity extends TabGroupActivity {

	public static void popToActivity(String id) {
		popTo(BusTabGroupActivity.class, id);
	}
}
