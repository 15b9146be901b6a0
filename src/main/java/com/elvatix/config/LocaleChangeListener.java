package com.elvatix.config;

/**
 * Notified when the language changes.
 *
 */
public interface LocaleChangeListener 
{
	/**
	 * Called with the new locale code, such as fr or en.
	 */
	public void onLocaleChange(String locale);
}
