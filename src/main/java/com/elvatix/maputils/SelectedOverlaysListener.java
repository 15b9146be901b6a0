/*
 * Callbacks that ISRMapView uses to ask the host screen to show a popup for a tapped stop, bike,
 * car or address, or to clear it.
 */
package com.elvatix.maputils;

import com.google.android.maps.GeoPoint;
import com.elvatix.transitobj.Stop;

public interface SelectedOverlaysListener {

	public void onSelectedBusStopItem (final int status,final String stopId);
	
	public void onSelectedBixiItem(final String name, final String code, final String description);
	
	public void onSelectedCommunautoItem (String address);
	
	public void onSelectedAddressItem(String address, Stop stop, GeoPoint geoPoint);
	
	public void onClearPopupFromMap ();
	

	
}
