package com.elvatix.maputils;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Overlay for a single stop. geoPoint keeps only the last added point, and onTap uses it whatever
 * index is tapped, so each overlay is expected to hold one item.
 */
public class StopItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();
	private ISRMapView mapView;
	private GeoPoint geoPoint;
	private String stopId;
	
	public StopItemizedOverlay(Drawable defaultMarker, ISRMapView view, String stopId) {

		// Anchors the marker's bottom centre on the stop position.
		super(boundCenterBottom(defaultMarker));

		this.mapView = view;
		this.stopId = stopId;
		// Called on the empty list so the overlay can be drawn before any item is added.
		populate();
	}
	
	public void addItem(GeoPoint p, String title, String snippet) {
		geoPoint = p;
		OverlayItem newItem = new OverlayItem(p, title, snippet);
		overlayItemList.add(newItem);
		// We alerted the ItemizedOverlayItem
		populate();
	}

	// Called when an item of this overlay is tapped:
	// centers the map on the stop and shows its popup
	protected boolean onTap(int i) {
		mapView.mapController.animateTo(geoPoint);
		mapView.mapController.setCenter(geoPoint);
		mapView.updateBounds();
		// Tapping a stop always reports status 1.
		mapView.showBusStopPopup(1, stopId);
		return true;

	}

	// Return the object identified by the given index
	protected OverlayItem createItem(int i) {
		return overlayItemList.get(i);
	}

	// Return the size off the list
	public int size() {
		return overlayItemList.size();
	}
	
	 @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
    }
}
