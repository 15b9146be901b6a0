/*
 * Checks whether text is an integer or an existing five-character stop code, looking stop codes up
 * in the position database, and formats four-digit schedule times with a colon.
 */
package com.elvatix.utils;

import android.content.Context;

import com.elvatix.db.DbPositionExtractor;

public class StringUtils {
	public final static int STOP_CODE_LENGTH = 5;

	public static boolean isInteger(String input) {
		try {
			// Null or non-numeric input makes parseInt throw, which is caught and reported as
			// false.
			Integer.parseInt(input);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Length and integer checks come before any database access; a sign counts, so "-1234" passes
	 * both and reaches the lookup. Any exception, null input included, gives false.
	 */
	public static boolean isBusStop(String input, Context context) {

		try {
			if (input.length() != STOP_CODE_LENGTH)
				return false;

			if (isInteger(input)) {
				DbPositionExtractor db = new DbPositionExtractor(context);
				boolean result = db.checkIfStopExist(input);
				// The database is closed before returning the lookup result.
				db.close();
				return result;

			} else {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

	}
	
	public static String hastusTimeFormater(String time)
	{
		// Expects at least four characters; "0930" becomes "09:30", and a shorter string throws
		// from substring.
		String hour = time.substring(0, 2);
		String minutes = time.substring(2, 4);
		
		return hour + ":" + minutes;
		
	}
	
	public static boolean isNumeric(CharSequence c) {

		try {
			Integer.parseInt(c.toString());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
