// Stand-in for the Google Analytics v1 tracker (com.google.android.apps.analytics), written for this build.
// Analytics is not rebuilt: the tracker keeps the page views in memory and sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One tracker per process. Page views are recorded in order, whether or not a session is open,
 * and kept after stopSession so that they can still be read.
 */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> pageViews = new ArrayList<String>();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/** Nothing is opened: there is no service to report to. */
	public void startNewSession(String accountId, Context context) {
	}

	public synchronized void trackPageView(String pageUrl) {
		pageViews.add(pageUrl);
	}

	/** Nothing is sent. */
	public void dispatch() {
	}

	public void stopSession() {
	}

	/** The page views given so far, oldest first (a copy that cannot be changed). */
	public synchronized List<String> getPageViews() {
		return Collections.unmodifiableList(new ArrayList<String>(pageViews));
	}
}
