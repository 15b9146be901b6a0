// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), written for this build.
package com.google.android.maps;

/**
 * One item of an ItemizedOverlay: a point. The title and snippet given are not kept.
 */
public class OverlayItem {

	protected final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
