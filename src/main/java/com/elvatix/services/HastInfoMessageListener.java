/*
 * Receives bus-stop message text and whether it is forecasted.
 */
package com.elvatix.services;

public interface HastInfoMessageListener {
	void onMessageReceived(String mesg, Boolean isForecasted);
}
