// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), written for this build.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the user's position as a dot (with its accuracy circle) at the last fix received from
 * the GPS and network providers while enabled. Runnables given to runOnFirstFix run on new
 * threads once the first fix arrives.
 */
public class MyLocationOverlay extends Overlay {

	private static final long UPDATE_INTERVAL_MS = 1000;
	private static final double EARTH_CIRCUMFERENCE_M = 2 * Math.PI * 6378137.0;

	private final MapView mapView;
	private final LocationManager locationManager;
	private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private volatile Location lastFix;
	private boolean registered = false;

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint accuracyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint accuracyEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			onFix(location);
		}

		public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		dotPaint.setColor(0xFF2A7BE4);
		dotPaint.setStyle(Paint.Style.FILL);
		dotEdgePaint.setColor(0xFFFFFFFF);
		dotEdgePaint.setStyle(Paint.Style.STROKE);
		accuracyPaint.setColor(0x302A7BE4);
		accuracyPaint.setStyle(Paint.Style.FILL);
		accuracyEdgePaint.setColor(0x802A7BE4);
		accuracyEdgePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Registers for updates from the GPS and network providers that exist. Returns true when at
	 * least one provider is registered.
	 */
	public synchronized boolean enableMyLocation() {
		if (registered) {
			return true;
		}
		if (locationManager == null) {
			return false;
		}
		List<String> providers;
		try {
			providers = locationManager.getAllProviders();
		} catch (RuntimeException e) {
			providers = Collections.emptyList();
		}
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (providers == null || !providers.contains(provider)) {
				continue;
			}
			try {
				locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, listener, Looper.getMainLooper());
				registered = true;
			} catch (SecurityException e) {
				// No location permission: no updates from this provider.
			} catch (IllegalArgumentException e) {
				// Provider not known here.
			}
		}
		return registered;
	}

	public synchronized void disableMyLocation() {
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(listener);
			} catch (RuntimeException e) {
				// Nothing registered.
			}
		}
		registered = false;
	}

	/**
	 * No compass is drawn.
	 */
	public boolean enableCompass() {
		return true;
	}

	/**
	 * Runs the runnable on a new thread at the first fix, or at once (also on a new thread) when
	 * a fix already exists. Returns true in the latter case.
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		synchronized (firstFixRunnables) {
			if (lastFix == null) {
				firstFixRunnables.add(runnable);
				return false;
			}
		}
		new Thread(runnable).start();
		return true;
	}

	/**
	 * The last fix as a GeoPoint, or null before any fix.
	 */
	public GeoPoint getMyLocation() {
		Location fix = lastFix;
		if (fix == null) {
			return null;
		}
		return new GeoPoint((int) Math.round(fix.getLatitude() * 1E6), (int) Math.round(fix.getLongitude() * 1E6));
	}

	private void onFix(Location location) {
		if (location == null) {
			return;
		}
		List<Runnable> toRun;
		synchronized (firstFixRunnables) {
			lastFix = location;
			toRun = new ArrayList<Runnable>(firstFixRunnables);
			firstFixRunnables.clear();
		}
		for (Runnable r : toRun) {
			new Thread(r).start();
		}
		mapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Location fix = lastFix;
		if (shadow || fix == null) {
			return;
		}
		GeoPoint gp = getMyLocation();
		Point pt = mapView.getProjection().toPixels(gp, null);
		float density = mapView.getResources().getDisplayMetrics().density;
		float dotRadius = 6 * density;
		if (fix.hasAccuracy()) {
			double worldSize = MapView.worldSize(mapView.getZoomLevel());
			double metersPerPixel = EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(fix.getLatitude())) / worldSize;
			float radius = (float) (fix.getAccuracy() / metersPerPixel);
			if (radius > dotRadius) {
				accuracyEdgePaint.setStrokeWidth(density);
				canvas.drawCircle(pt.x, pt.y, radius, accuracyPaint);
				canvas.drawCircle(pt.x, pt.y, radius, accuracyEdgePaint);
			}
		}
		dotEdgePaint.setStrokeWidth(2 * density);
		canvas.drawCircle(pt.x, pt.y, dotRadius, dotPaint);
		canvas.drawCircle(pt.x, pt.y, dotRadius, dotEdgePaint);
	}
}
