// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), written for this build.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map view on a Web-Mercator projection (256 px tiles, 2^zoom tiles across). Map tiles are not
 * rendered: the background is a plain colour, a different one in satellite mode. Overlays are
 * drawn over it in list order, later ones on top. A drag pans the map; a tap is offered to the
 * overlays from the top of the list down until one handles it.
 *
 * Centre and zoom may be changed from any thread (through MapController); the view is then
 * redrawn with postInvalidate.
 */
public class MapView extends ViewGroup {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 22;
	static final int TILE_SIZE = 256;
	/** Latitude limit of the Web-Mercator square. */
	static final double MAX_LATITUDE = 85.05112878;

	private static final int MAP_BACKGROUND = 0xFFEDEAE2;
	private static final int SATELLITE_BACKGROUND = 0xFF34402F;

	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private MapController controller;

	// Centre in degrees and zoom level; guarded by this.
	private double centerLatitude = 0;
	private double centerLongitude = 0;
	private int zoomLevel = MIN_ZOOM;

	// A zoomToSpan asked for before the view had a size, applied once it has one.
	private boolean spanPending = false;
	private int pendingLatSpanE6;
	private int pendingLonSpanE6;

	private boolean satellite = false;

	// Touch tracking.
	private int touchSlop;
	private boolean tracking = false;
	private boolean dragging = false;
	private float downX, downY, lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MapView(Context context, String apiKey) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		controller = new MapController(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
		setClickable(true);
		setFocusable(true);
	}

	/**
	 * The live overlay list: changes to it change what the map draws (after invalidate).
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
		satellite = on;
		postInvalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	public synchronized int getZoomLevel() {
		return zoomLevel;
	}

	public synchronized GeoPoint getMapCenter() {
		return new GeoPoint((int) Math.round(centerLatitude * 1E6), (int) Math.round(centerLongitude * 1E6));
	}

	/**
	 * Latitude between the top and bottom edges of the view, in microdegrees.
	 */
	public synchronized int getLatitudeSpan() {
		double ws = worldSize(zoomLevel);
		double cy = latToY(centerLatitude, ws);
		double half = getHeight() / 2.0;
		double top = yToLat(clamp(cy - half, 0, ws), ws);
		double bottom = yToLat(clamp(cy + half, 0, ws), ws);
		return (int) Math.round((top - bottom) * 1E6);
	}

	/**
	 * Longitude between the left and right edges of the view, in microdegrees.
	 */
	public synchronized int getLongitudeSpan() {
		double degrees = Math.min(360.0, getWidth() * 360.0 / worldSize(zoomLevel));
		return (int) Math.round(degrees * 1E6);
	}

	/**
	 * A projection for the current centre, zoom and size.
	 */
	public synchronized Projection getProjection() {
		return new MercatorProjection(centerLatitude, centerLongitude, zoomLevel, getWidth(), getHeight());
	}

	// ----- state changes, called by MapController -----

	synchronized int setZoomInternal(int zoom) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		spanPending = false;
		postInvalidate();
		return zoomLevel;
	}

	synchronized void setCenterInternal(GeoPoint point) {
		if (point == null) {
			throw new NullPointerException("point");
		}
		centerLatitude = clamp(point.getLatitudeE6() / 1E6, -MAX_LATITUDE, MAX_LATITUDE);
		centerLongitude = point.getLongitudeE6() / 1E6;
		postInvalidate();
	}

	/**
	 * Chooses the largest zoom at which the given spans, around the current centre, fit in the
	 * view. Before the view has a size, the request waits for it.
	 */
	synchronized void zoomToSpanInternal(int latSpanE6, int lonSpanE6) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			spanPending = true;
			pendingLatSpanE6 = latSpanE6;
			pendingLonSpanE6 = lonSpanE6;
			return;
		}
		spanPending = false;
		double latSpan = Math.abs(latSpanE6) / 1E6;
		double lonSpan = Math.abs(lonSpanE6) / 1E6;
		double north = clamp(centerLatitude + latSpan / 2, -MAX_LATITUDE, MAX_LATITUDE);
		double south = clamp(centerLatitude - latSpan / 2, -MAX_LATITUDE, MAX_LATITUDE);
		int chosen = MIN_ZOOM;
		for (int z = MAX_ZOOM; z >= MIN_ZOOM; z--) {
			double ws = worldSize(z);
			double lonPx = lonSpan / 360.0 * ws;
			double latPx = latToY(south, ws) - latToY(north, ws);
			if (lonPx <= w && latPx <= h) {
				chosen = z;
				break;
			}
		}
		zoomLevel = chosen;
		postInvalidate();
	}

	/**
	 * Moves the centre by the given number of pixels.
	 */
	private synchronized void panBy(float dx, float dy) {
		double ws = worldSize(zoomLevel);
		double x = wrap(lonToX(centerLongitude, ws) + dx, ws);
		double y = clamp(latToY(centerLatitude, ws) + dy, 0, ws);
		centerLongitude = xToLon(x, ws);
		centerLatitude = yToLat(y, ws);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		synchronized (this) {
			if (spanPending && w > 0 && h > 0) {
				zoomToSpanInternal(pendingLatSpanE6, pendingLonSpanE6);
			}
		}
	}

	// ----- layout and drawing -----

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_BACKGROUND : MAP_BACKGROUND);
		Object[] list = overlays.toArray();
		for (Object o : list) {
			((Overlay) o).draw(canvas, this, true);
		}
		for (Object o : list) {
			((Overlay) o).draw(canvas, this, false);
		}
	}

	// ----- touch -----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tracking = true;
			dragging = false;
			downX = lastX = x;
			downY = lastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				return false;
			}
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				panBy(lastX - x, lastY - y);
				lastX = x;
				lastY = y;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!tracking) {
				return false;
			}
			tracking = false;
			if (dragging) {
				panBy(lastX - x, lastY - y);
				invalidate();
			} else {
				dispatchTap((int) x, (int) y);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Offers a tap to the overlays, top of the list first, until one handles it.
	 */
	private void dispatchTap(int x, int y) {
		GeoPoint p = getProjection().fromPixels(x, y);
		Object[] list = overlays.toArray();
		for (int i = list.length - 1; i >= 0; i--) {
			if (((Overlay) list[i]).onTap(p, this)) {
				break;
			}
		}
		invalidate();
	}

	// ----- Web-Mercator -----

	static double worldSize(int zoom) {
		return TILE_SIZE * (double) (1L << zoom);
	}

	static double lonToX(double lon, double ws) {
		return (lon + 180.0) / 360.0 * ws;
	}

	static double latToY(double lat, double ws) {
		double s = Math.sin(Math.toRadians(clamp(lat, -MAX_LATITUDE, MAX_LATITUDE)));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * ws;
	}

	static double xToLon(double x, double ws) {
		return x / ws * 360.0 - 180.0;
	}

	static double yToLat(double y, double ws) {
		double n = Math.PI - 2 * Math.PI * y / ws;
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	static double clamp(double v, double min, double max) {
		return v < min ? min : (v > max ? max : v);
	}

	/** Brings x into [0, ws). */
	static double wrap(double x, double ws) {
		x %= ws;
		return x < 0 ? x + ws : x;
	}

	/**
	 * A projection frozen at one centre, zoom and view size.
	 */
	static class MercatorProjection implements Projection {
		private final double ws, cx, cy, halfW, halfH;

		MercatorProjection(double centerLat, double centerLon, int zoom, int width, int height) {
			ws = worldSize(zoom);
			cx = lonToX(centerLon, ws);
			cy = latToY(centerLat, ws);
			halfW = width / 2.0;
			halfH = height / 2.0;
		}

		public GeoPoint fromPixels(int x, int y) {
			double wx = wrap(cx + x - halfW, ws);
			double wy = clamp(cy + y - halfH, 0, ws);
			return new GeoPoint((int) Math.round(yToLat(wy, ws) * 1E6), (int) Math.round(xToLon(wx, ws) * 1E6));
		}

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			// The nearest copy of the point around the wrapped world.
			double dx = lonToX(in.getLongitudeE6() / 1E6, ws) - cx;
			if (dx > ws / 2) {
				dx -= ws;
			} else if (dx < -ws / 2) {
				dx += ws;
			}
			double dy = latToY(in.getLatitudeE6() / 1E6, ws) - cy;
			out.set((int) Math.round(dx + halfW), (int) Math.round(dy + halfH));
			return out;
		}
	}
}
