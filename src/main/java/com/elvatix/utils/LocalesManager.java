/*
 * Stores the current locale code in one static field that starts as FRENCH, replaced by the setter
 * and returned by locale().
 */
package com.elvatix.utils;

public class LocalesManager {

	public static final String FRENCH = "fr";
	public static final String ENGLISH = "en";

	private static String currentLocale=FRENCH;

	public static void setCurrentLocale(String _currentLocale) {
		currentLocale = _currentLocale;
	}

	public static String locale() {
		return currentLocale;
	}
}
