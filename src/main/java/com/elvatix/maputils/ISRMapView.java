/*
 * Extends the map view so that it keeps the visible bounding box in static fields and hands it to
 * LoadMapItems, which rebuilds the map's overlays in the background. init must run first: it
 * stores the context, takes the overlay list and controller, starts at zoom 18, adds the
 * user-location overlay and records the instance that the static methods read. Touches, trip
 * markers, searches and stop taps all lead to updateBounds, which recomputes the box and starts a
 * load unless one is already running. Popup requests are forwarded to a SelectedOverlaysListener,
 * which must be set before the first touch.
 */
package com.elvatix.maputils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.elvatix.otp.RouteOverlay;
import com.elvatix.stm.MapMainActivity;
import com.elvatix.stm.R;
import com.elvatix.transitobj.Stop;

import java.util.List;

public class ISRMapView extends MapView {

	/**
	 * The bounding box in degrees, written by computeBounds and by the first-fix callback and
	 * passed to each load.
	 */
	public static double nEastLatitude;
	public static double sWestLongitude;
	public static double sWestLatitude;
	public static double nEastLongitude;

	public static Context context;
	public MapController mapController;
	public static boolean haveUserLocation = false;
	/**
	 * The same list that getOverlays returns in init, so adding to it puts an overlay on the map.
	 */
	public static List<Overlay> userOverlay;
	/**
	 * Set at the end of init; computeBounds and the load thread in updateBounds read it, so
	 * neither can run before init.
	 */
	private static ISRMapView mapView;
	public static MyLocationOverlay userLocationOverlay;
	/**
	 * While true, the first location fix animates the map to the user; disableUserPosition clears
	 * it.
	 */
	public static boolean userPosition = true;
	
	/**
	 * Hold the latest start and destination markers so that the remove methods can take them out
	 * of AddressItemizedOverlay's list.
	 */
	public static AddressItemizedOverlay startAIO=null;
	public static AddressItemizedOverlay destAIO=null;
	
	private SelectedOverlaysListener selectedOverlaysListener;
	
	public void setSelectedOverlaysListener(SelectedOverlaysListener sl){
		this.selectedOverlaysListener = sl;
	}
	
	public ISRMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ISRMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ISRMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	/**
	 * The box is computed on the calling thread, and the worker thread returns if a load is
	 * pending, so a request made during a load is dropped rather than queued.
	 */
	public void updateBounds() {
		computeBounds();
		new Thread(new Runnable() {
			public void run() {
				if(!LoadMapItems.isReady()){
					return;
				}
				new LoadMapItems(mapView).execute(nEastLatitude,sWestLatitude,nEastLongitude,sWestLongitude);
			}
		}).start();
	}
	
	public void setMapControler (MapController mp) {
		this.mapController = mp;
	}
	
	public void setMapOverlay () {
		this.getOverlays();
	}
	
	public void init(Context context) {
		this.context = context;
		LoadMapItems.setContext(context);
		this.setBuiltInZoomControls(false);
		userOverlay = this.getOverlays();
		this.mapController = this.getController();
		// Zoom 18 is above the threshold of 17, so stops are drawn from the first load.
		this.mapController.setZoom(18);
		loadUserLocationOverlay(context);
		this.mapView = this;
	}
	
	public static void showUserLocation () {
						
				// Adds the location overlay only once a fix exists; callers use this after
				// clearing the overlay list.
				if (userLocationOverlay.getMyLocation() != null) {
					try {
						userOverlay.add(userLocationOverlay);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} 				

	}
	
	private void loadUserLocationOverlay(Context context) {
	

		userLocationOverlay = new MyLocationOverlay(context, this);
		userOverlay.add(userLocationOverlay);

		userLocationOverlay.enableMyLocation();

		// Runs once, when the first fix arrives.
		userLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				userLocationOverlay.enableCompass();
				haveUserLocation = true;
				if (userPosition) {
					// When this flag is set, the callback returns before the box is computed, so
					// no load starts.
					if (MapMainActivity.onTP) {
						return;
					}
					mapController.animateTo(userLocationOverlay
							.getMyLocation());
				}
					// The box is centred on the fix using the current span in microdegrees; for a
					// fix at latitude 45,500,000 and a span of 10,000, north is 45.505 and south
					// is 45.495.
					GeoPoint gp = userLocationOverlay.getMyLocation();
					nEastLatitude = (gp.getLatitudeE6() +getLatitudeSpan()/2) /1E6;
					sWestLatitude = (gp.getLatitudeE6() - getLatitudeSpan()/2) /1E6;
					nEastLongitude = (gp.getLongitudeE6() +getLongitudeSpan()/2) /1E6;
					sWestLongitude = (gp.getLongitudeE6() - getLongitudeSpan()/2) /1E6;
					new Thread(new Runnable() {
						public void run() {
							// Wait until the previous load has finished
							while (!LoadMapItems.isReady());
							new LoadMapItems(ISRMapView.this).execute(nEastLatitude,sWestLatitude,nEastLongitude,sWestLongitude);

						}
					}).start();
				
			}
		});
	}
	int oldZoomLevel = -1;
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		selectedOverlaysListener.onClearPopupFromMap();
		if(event.getAction() == MotionEvent.ACTION_UP) {
			// Above zoom 17 the stops are reloaded. At zoom 17 and below, only location, route and
			// address markers are redrawn, so stops disappear. Address markers come back with or
			// without a trip.
			if (getZoomLevel() > 17) {
				this.updateBounds();
			} else if (LoadMapItems.isReady()) {
					getOverlays().clear();
					showUserLocation();

					if (MapMainActivity.summaryList!=null && MapMainActivity.summaryList.size()>0 && MapMainActivity.drawPath) {
						List<GeoPoint> geoAL = MapMainActivity.summaryList
								.get(MapMainActivity.tripIndex).tripPath;
						// The route is drawn as one segment per consecutive pair of points, so n
						// points give n-1 segments, and a path of zero or one point draws nothing.
						for (int i = 1; i < geoAL.size(); i++) {
							getOverlays().add(
									new RouteOverlay(geoAL.get(i - 1), geoAL
											.get(i), getResources().getColor(
											R.color.stmblue)));
						}
					}
					for (AddressItemizedOverlay aio : AddressItemizedOverlay.addressList) {
						getOverlays().add(aio);
					}
			}
		}
		// The event still reaches MapView, so panning and zooming keep working.
		return super.onTouchEvent(event);
	}
	
	/**
	 * Half of each span is added to or subtracted from the centre before converting to degrees; a
	 * centre longitude of -73,600,000 with a span of 20,000 gives east -73.59 and west -73.61.
	 */
	public static void computeBounds(){
		GeoPoint gp = mapView.getMapCenter();
		nEastLatitude = (gp.getLatitudeE6() +mapView.getLatitudeSpan()/2) /1E6;
		sWestLatitude = (gp.getLatitudeE6() - mapView.getLatitudeSpan()/2) /1E6;
		nEastLongitude = (gp.getLongitudeE6() +mapView.getLongitudeSpan()/2) /1E6;
		sWestLongitude = (gp.getLongitudeE6() - mapView.getLongitudeSpan()/2) /1E6;
	}
	
	
	
	public void showBusStopPopup (int status, String stopId) {
		selectedOverlaysListener.onSelectedBusStopItem (status, stopId);
	}
	
	public void showBixiPopup (int status, String name, String code, String description) {
		selectedOverlaysListener.onSelectedBixiItem (name, code, description);
	}
	
	public void showCommunautoPopup (int status, String address) {
		selectedOverlaysListener.onSelectedCommunautoItem (address);
	}
	
	public void showAddressPopup (String addressDetails) {
		selectedOverlaysListener.onSelectedAddressItem (addressDetails, null, null);
	}
	
	/**
	 * Returns "lat,lng" in degrees, for example "45.5,-73.6", or an empty string if the lookup
	 * throws.
	 */
	public String getUserLocationToString() {
		String userLoc = "";
		try {
			GeoPoint gp = userLocationOverlay.getMyLocation();
			double lat = gp.getLatitudeE6() / 1E6;
			double lg = gp.getLongitudeE6() / 1E6;
			userLoc = lat + "," + lg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userLoc;
	}
	
	/**
	 * Returns null if the lookup throws.
	 */
	public GeoPoint getUserLocation () {
		GeoPoint userLoc = null;
		try {
			userLoc = userLocationOverlay.getMyLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userLoc;
	}
	
	/**
	 * Builds a 25 by 25 marker for the start or the destination, registers it in the shared
	 * address list, then centres at zoom 20 and reloads so that the marker is drawn.
	 */
	public void setTripMarker (GeoPoint gp, String details, boolean isStart) {
		if (isStart) {
			Drawable dimg = context.getResources().getDrawable(R.drawable.icon_point_depart);
			int bW = 25;
			int bH = 25;
			dimg.setBounds(0, bH, bW, 0);
			startAIO  = new AddressItemizedOverlay(dimg, mapView, details, true);
			
			startAIO.addItem(gp, "", "");
			startAIO.addOverlayToList(startAIO);
		}
		else {
			Drawable dimg = context.getResources().getDrawable(R.drawable.icon_point_arrivee);
			int bW = 25;
			int bH = 25;
			dimg.setBounds(0, bH, bW, 0);
			destAIO  = new AddressItemizedOverlay(dimg, mapView, details, false);
			
			destAIO.addItem(gp, "", "");
			destAIO.addOverlayToList(destAIO);
		}
		
		mapController.animateTo(gp);
		mapController.setCenter(gp);
		mapController.setZoom(20);
		this.updateBounds();
	}
	
	public void removeStartMarker () {
		if (startAIO != null)
			startAIO.removeOverlayFromList(startAIO);
		// The reload rebuilds the overlays from the address list, which is how the removed marker
		// leaves the map.
		this.updateBounds();
	}
	
	public void removeDestinationMarker () {
		if (destAIO !=  null)
			destAIO.removeOverlayFromList(destAIO);
		this.updateBounds();
	}
	
	/**
	 * Records the point for MapMainActivity, recentres only on a non-null point, and always
	 * notifies the listener with an empty address.
	 */
	public void goToSearchedLocation (boolean clearMarkers, GeoPoint geoPoint) {
		MapMainActivity.currentGeoPoint = geoPoint;
		if(geoPoint != null)
			mapController.setCenter(geoPoint);
		this.updateBounds();
		selectedOverlaysListener.onSelectedAddressItem ("", null, null);
		
	}
	
	/**
	 * Only records the point and notifies the listener; the map is not moved.
	 */
	public void goToStop (String stopId, Stop stop, GeoPoint geoPoint) {
		MapMainActivity.currentGeoPoint = geoPoint;
		
		selectedOverlaysListener.onSelectedAddressItem(stopId, stop, geoPoint);
	}
	
	public static void disableUserPosition () {
		userPosition = false;
	}
	
	public void pointTo(GeoPoint gP) {
		mapController.setZoom(22);
		mapController.setCenter(gP);
		this.computeBounds();
		this.updateBounds();
	}
	
	public void goToUserLocation () {
		try {
			mapController.animateTo(userLocationOverlay.getMyLocation());
			mapController.setCenter(userLocationOverlay.getMyLocation());
			// A reload happens only above zoom 17, the same threshold that onTouchEvent and
			// LoadMapItems use for drawing stops.
			if (getZoomLevel() > 17) {
				this.updateBounds();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopTrackingUserPosition () {
		try {
			userLocationOverlay.disableMyLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startTrackingUserPosition () {
		try {
			userLocationOverlay.enableMyLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
