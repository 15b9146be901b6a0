// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), written for this build.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between screen pixels of a MapView and geographical points, for the view's centre
 * and zoom at the time MapView.getProjection() was called.
 */
public interface Projection {

	/**
	 * The point under the given view pixel.
	 */
	GeoPoint fromPixels(int x, int y);

	/**
	 * The view pixel of the given point, written into out (or a new Point when out is null) and
	 * returned.
	 */
	Point toPixels(GeoPoint in, Point out);
}
