package com.elvatix.config;

/**
 * Notified when the Bixi display flag changes.
 */
public interface BixiChangeListener
{
	/**
	 * Called with the new value of the Bixi display flag.
	 */
	public void onDisplayStatusChange(boolean state);
}
