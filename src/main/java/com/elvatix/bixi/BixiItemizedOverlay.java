package com.elvatix.bixi;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.elvatix.maputils.ISRMapView;

import java.util.ArrayList;

/**
 * One overlay per station, holding that station's popup texts and a single point.
 */
public class BixiItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();
	private ISRMapView mapView;
	private String bixiStationName, nbBikes, nbDocks;
	private GeoPoint geoPoint;

	/**
	 * Create a new {@link BixiItemizedOverlay} with the specified marker icon,
	 * mapView and station information to display in the popup.
	 */
	public BixiItemizedOverlay(Drawable marker, ISRMapView view, String stationName, String bike, String dock) {
		// boundCenterBottom sets the marker bounds so its bottom centre sits on the point.
		super(boundCenterBottom(marker));
		mapView = view;
		bixiStationName = stationName;
		nbBikes = bike;
		nbDocks = dock;
		// Populate with the empty list so the overlay is usable before addItem.
		populate();
	}

	/**
	 * Add a new location with a geographic point, title and snippet.
	 * @see com.google.android.maps.ItemizedOverlay#populate()
	 */
	public void addItem(GeoPoint p, String title, String snippet) {
		// Keeps only the last added point; onTap centres on it whatever the tapped index.
		geoPoint = p;
		OverlayItem newItem = new OverlayItem(p, title, snippet);
		overlayItemList.add(newItem);
		// Populate after each add so the map picks up the new item.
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
		mapView.showBixiPopup(1, bixiStationName, nbBikes, nbDocks);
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
