package com.elvatix.stm;

/**
 * Tab group of the map tab.
 */
public class MapTabGroupActivity extends TabGroupActivity {

	public static void popToActivity(String id) {
		popTo(MapTabGroupActivity.class, id);
	}
}
