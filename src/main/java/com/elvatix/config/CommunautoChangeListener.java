package com.elvatix.config;

/**
 * Notified when the Communauto display flag changes.
 */
public interface CommunautoChangeListener
{
	/**
	 * Called with the new value of the Communauto display flag.
	 */
	public void onDisplayStatusChange(boolean state);
}
