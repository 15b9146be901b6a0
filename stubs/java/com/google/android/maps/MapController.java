// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), written for this build.
package com.google.android.maps;

/**
 * Moves and zooms a MapView. May be called from any thread.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Sets the zoom level, clamped to 1..22, and returns the level set.
	 */
	public int setZoom(int zoomLevel) {
		return mapView.setZoomInternal(zoomLevel);
	}

	/**
	 * Moves the centre to the point (at once, without animation).
	 */
	public void animateTo(GeoPoint point) {
		mapView.setCenterInternal(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenterInternal(point);
	}

	/**
	 * Picks the largest zoom at which the spans (microdegrees), centred on the current centre,
	 * fit in the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.zoomToSpanInternal(latSpanE6, lonSpanE6);
	}
}
