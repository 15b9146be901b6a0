/*
 * Receives next-passage times as one preformatted string.
 */
package com.elvatix.services;

public interface HastInfoNextReceiver {
	public void onNextPassagesReceived(String passages);
}
