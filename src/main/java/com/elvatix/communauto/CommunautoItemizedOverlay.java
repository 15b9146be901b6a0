package com.elvatix.communauto;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.elvatix.maputils.ISRMapView;

import java.util.ArrayList;

/**
 * One overlay per Communauto station, holding its name for the popup and a single point.
 */
public class CommunautoItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();
	private ISRMapView mapView;
	private String communautoStationName;
	private GeoPoint geoPoint;

	/**
	 * Create a new {@link CommunautoItemizedOverlay} with the specified marker icon,
	 * mapView and station name to display in the popup.
	 */
	public CommunautoItemizedOverlay(Drawable marker, ISRMapView view, String stationName) {
		// boundCenterBottom anchors the marker's bottom centre on the point.
		super(boundCenterBottom(marker));
		mapView = view;
		communautoStationName = stationName;
		// Populate with the empty list so the overlay is valid before any item is added.
		populate();
	}

	/**
	 * Add a new location with a geographic point, title and snippet.
	 * @see com.google.android.maps.ItemizedOverlay#populate()
	 */
	public void addItem(GeoPoint p, String title, String snippet) {
		// Only the last added point is kept; onTap centres on it for any index.
		geoPoint = p;
		OverlayItem newItem = new OverlayItem(p, title, snippet);
		overlayItemList.add(newItem);
		// Populate after each add so the map sees the new item.
		populate();
	}


	/**
	 * Respond to a user tap on the item by centering the parent MapView
	 * on the station and showing its popup.
	 */
	protected boolean onTap(int i) {
		
		mapView.mapController.animateTo(geoPoint);
		mapView.mapController.setCenter(geoPoint);
		mapView.updateBounds();
		mapView.showCommunautoPopup(1, communautoStationName);
		return true;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return overlayItemList.get(i);
	}

	@Override
	public int size() {
		return overlayItemList.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);   
	}

}
