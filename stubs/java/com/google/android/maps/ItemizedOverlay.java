// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), written for this build.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of marked items. Subclasses say how many items there are (size) and build each one
 * (createItem); populate() reads them. Each item is drawn with the default marker, whose bounds
 * are relative to the item's projected point, and a tap inside those bounds calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private volatile ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Re-bounds the drawable so that (0,0) is its bottom centre. The size is the absolute width
	 * and height of its current bounds, or its intrinsic size when the bounds are empty.
	 */
	protected static Drawable boundCenterBottom(Drawable d) {
		Rect b = d.getBounds();
		int w = Math.abs(b.width());
		int h = Math.abs(b.height());
		if (w == 0 && h == 0) {
			w = Math.max(0, d.getIntrinsicWidth());
			h = Math.max(0, d.getIntrinsicHeight());
		}
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items through size() and createItem(i). Call it after every change of the
	 * subclass's items.
	 */
	protected final void populate() {
		int n = size();
		ArrayList<Item> list = new ArrayList<Item>(n);
		for (int i = 0; i < n; i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || defaultMarker == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point pt = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), pt);
			canvas.save();
			canvas.translate(pt.x, pt.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Finds the topmost item whose marker covers the tapped point and passes its index to
	 * onTap(int).
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (defaultMarker == null) {
			return false;
		}
		ArrayList<Item> list = items;
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point pt = new Point();
		Rect bounds = defaultMarker.getBounds();
		for (int i = list.size() - 1; i >= 0; i--) {
			projection.toPixels(list.get(i).getPoint(), pt);
			int dx = tap.x - pt.x;
			int dy = tap.y - pt.y;
			// Edges included, so a tap on the point itself (the bottom edge) counts.
			if (dx >= bounds.left && dx <= bounds.right && dy >= bounds.top && dy <= bounds.bottom) {
				return onTap(i);
			}
		}
		return false;
	}

	/**
	 * Called when the item at index is tapped. Returns true when the tap was handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}
}
