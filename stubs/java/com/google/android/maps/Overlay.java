// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), written for this build.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map. MapView draws its overlays in list order, first all with
 * shadow true, then all with shadow false, and offers taps to them from the top of the list down.
 */
public abstract class Overlay {

	public Overlay() {
	}

	/**
	 * Draws this overlay; called twice per frame, for the shadow layer and for the overlay itself.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap at the given point. Returns true when the tap was handled, which stops it from
	 * reaching the overlays below.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
