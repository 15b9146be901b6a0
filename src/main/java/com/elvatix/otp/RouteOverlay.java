package com.elvatix.otp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * One straight segment of a trip path, drawn in the given colour. A path of N points is shown as
 * N-1 of these overlays; the round caps join consecutive segments.
 */
public class RouteOverlay extends Overlay {

	private static final float STROKE_WIDTH_DP = 5f;

	private final GeoPoint from;
	private final GeoPoint to;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(GeoPoint from, GeoPoint to, int color) {
		this.from = from;
		this.to = to;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || from == null || to == null) {
			return;
		}
		Point p1 = new Point();
		Point p2 = new Point();
		mapView.getProjection().toPixels(from, p1);
		mapView.getProjection().toPixels(to, p2);
		paint.setStrokeWidth(STROKE_WIDTH_DP * mapView.getResources().getDisplayMetrics().density);
		canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
	}
}
