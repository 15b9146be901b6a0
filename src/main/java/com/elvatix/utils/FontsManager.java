/*
 * Holds one regular and one bold Typeface in static fields; each getter returns whatever its
 * setter last stored, or null before any set.
 */
package com.elvatix.utils;

import android.graphics.Typeface;

public class FontsManager {

	private static Typeface regularFont;
	private static Typeface boldFont;
	
	
	public static void setCustomRegularFont(Typeface regFont)
	{
		regularFont = regFont;
	}
	
	public static void setCustomBoldFont(Typeface bFont)
	{
		boldFont = bFont;
	}
	
	public static Typeface getRegularFont()
	{
		return regularFont;
	}
	
	public static Typeface getBoldFont()
	{
		return boldFont;
	}
}
