/*
 * Tracks one schedule request: sent, received with passages, or failed with a message.
 */
package com.elvatix.services;

import com.elvatix.transitobj.Passage;

import java.util.ArrayList;

public interface HastInfoScheduleListener {

	public void onRequestSend();

	public void onRequestReceived(ArrayList<Passage> passages);
	
	public void onRequestError(String message);
}
