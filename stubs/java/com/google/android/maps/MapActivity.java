// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), written for this build.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity for screens that show a MapView. Here it is a plain Activity.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the activity currently shows route information (a licensing requirement of the
	 * original library; unused here).
	 */
	protected abstract boolean isRouteDisplayed();
}
