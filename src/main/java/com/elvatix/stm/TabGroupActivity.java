package com.elvatix.stm;

import java.util.ArrayList;
import java.util.HashMap;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

/**
 * Common part of the tab groups: each tab shows its screens as child activities, one at a time,
 * and keeps the ids of the screens opened so that Back returns to the previous one.
 */
abstract class TabGroupActivity extends ActivityGroup {

	/** The live group of each tab, under its tab group class; popToActivity is static. */
	private static final HashMap<Class<?>, TabGroupActivity> groups = new HashMap<Class<?>, TabGroupActivity>();

	private final ArrayList<String> history = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groups.put(tabClass(), this);
	}

	@Override
	protected void onDestroy() {
		if (groups.get(tabClass()) == this) {
			groups.remove(tabClass());
		}
		super.onDestroy();
	}

	private Class<?> tabClass() {
		Class<?> tabClass = getClass();
		while (tabClass.getSuperclass() != TabGroupActivity.class) {
			tabClass = tabClass.getSuperclass();
		}
		return tabClass;
	}

	/**
	 * Starts (or starts again, with the new intent) the child under this id and shows its window.
	 */
	public void startChildActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			history.remove(id);
			history.add(id);
			setContentView(window.getDecorView());
		}
	}

	/**
	 * Finishes the children opened after this id and shows it again. Nothing happens when the id
	 * was never opened.
	 */
	static void popTo(Class<? extends TabGroupActivity> tabClass, String id) {
		TabGroupActivity group = groups.get(tabClass);
		if (group != null) {
			group.popTo(id);
		}
	}

	private void popTo(String id) {
		int index = history.indexOf(id);
		if (index < 0) {
			return;
		}
		LocalActivityManager manager = getLocalActivityManager();
		while (history.size() > index + 1) {
			manager.destroyActivity(history.remove(history.size() - 1), true);
		}
		Activity child = manager.getActivity(id);
		Intent intent = new Intent(child.getIntent());
		intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setContentView(manager.startActivity(id, intent).getDecorView());
	}

	/**
	 * Back returns to the previous screen of the tab; on the first screen it does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (history.size() > 1) {
			popTo(history.get(history.size() - 2));
		}
	}

	@Override
	public void finishFromChild(Activity child) {
		onBackPressed();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
