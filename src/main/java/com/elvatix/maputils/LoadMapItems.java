/*
 * An AsyncTask takes a bounding box, queries stop positions in the background and turns each known
 * stop into a StopItemizedOverlay, then rebuilds the map's overlay list on the UI thread. The
 * static isReady flag is cleared by the constructor and set again only at the end of
 * onPostExecute, and ISRMapView checks it before starting a load. setContext must be called before
 * the first load. canDraw gates both the database query and the drawing of stop, Bixi and
 * Communauto overlays.
 */
package com.elvatix.maputils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.elvatix.bixi.BixiItemizedOverlay;
import com.elvatix.bixi.BixiService;
import com.elvatix.communauto.CommunautoItemizedOverlay;
import com.elvatix.communauto.CommunautoService;
import com.elvatix.config.CfgManager;
import com.elvatix.db.DbPositionExtractor;
import com.elvatix.otp.RouteOverlay;
import com.elvatix.stm.MapMainActivity;
import com.elvatix.stm.R;
import com.elvatix.transitfiles.StopListReader;
import com.elvatix.transitobj.StopCoords;

import java.util.ArrayList;
import java.util.List;

public class LoadMapItems extends AsyncTask<Double, Double, List<StopItemizedOverlay>> {
	private static Context context;
	private ISRMapView view;
	private static boolean isReady = true;
	public static boolean canDraw = true;

	public LoadMapItems(ISRMapView view) {
		isReady = false;
		this.view = view;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	@Override
	public List<StopItemizedOverlay> doInBackground(Double... bounds) {
		double nEastLatitude = bounds[0];
		double sWestLatitude = bounds[1];
		double nEastLongitude = bounds[2];
		double sWestLongitude = bounds[3];

		List<StopCoords> list = new ArrayList<StopCoords>();
		if (canDraw) {
			DbPositionExtractor db = new DbPositionExtractor(context);
			list = db.getPositionsList(nEastLatitude, sWestLatitude,
					nEastLongitude, sWestLongitude);
			db.close();
		}
		return convertToItemizedOverlay(list);
	}

	private List<StopItemizedOverlay> convertToItemizedOverlay(
			List<StopCoords> list) {
		ArrayList<StopItemizedOverlay> stopOverlayItems = new ArrayList<StopItemizedOverlay>();
		// Each stop gets its own overlay and drawable, and stops that StopListReader does not know
		// are skipped.
		for (StopCoords sc : list) {
			Drawable dimg = context.getResources().getDrawable(R.drawable.bus_marqueur);
			int bW = dimg.getIntrinsicWidth();
			int bH = dimg.getIntrinsicHeight();
			dimg.setBounds(0, bH, bW, 0);
			if (StopListReader.getStopForStopId(sc.getNumber()) != null) {
				StopItemizedOverlay myItemizedOverlay = new StopItemizedOverlay(
						dimg, view, sc.getNumber());
				myItemizedOverlay.addItem(sc.getGeoPoint(), "myPoint1", "myPoint1");
				stopOverlayItems.add(myItemizedOverlay);
			}
		}
		return stopOverlayItems;
	}

	@Override
	public void onPostExecute(List<StopItemizedOverlay> items) {

		// The list is rebuilt in this order: location, address markers, route, and then stops,
		// Bixi and Communauto.
		view.getOverlays().clear();
		view.showUserLocation();
		for (AddressItemizedOverlay aio : AddressItemizedOverlay.addressList) {
			view.getOverlays().add(aio);
		}
		
		if (MapMainActivity.summaryList!=null&&MapMainActivity.summaryList.size()>0 &&MapMainActivity.drawPath) {
			List<GeoPoint> geoAL = MapMainActivity.summaryList
					.get(MapMainActivity.tripIndex).tripPath;
			for (int i = 1; i < geoAL.size(); i++) {
				view.getOverlays().add(
						new RouteOverlay(geoAL.get(i - 1), geoAL
								.get(i), context.getResources().getColor(
								R.color.stmblue)));
			}

			
		}
		if (canDraw) {
			// The zoom level is read when the result arrives, so if the user zoomed out to 17 or
			// below during the load, no stops are drawn.
			if (view.getZoomLevel() > 17) {
				for (StopItemizedOverlay item : items) {

					view.getOverlays().add(item);

				}
				if (CfgManager.BIXI_DISPLAY) {
					for (BixiItemizedOverlay item : BixiService.bixiOverlays) {
						view.getOverlays().add(item);
					}
				}
				if (CfgManager.COMMUNAUTO_DISPLAY) {
					for (CommunautoItemizedOverlay item : CommunautoService.communautoOverlays) {
						view.getOverlays().add(item);
					}
				}
			} 
		}


		view.invalidate();

		// This is set last, so a new load cannot begin until the overlays for this one are in
		// place.
		isReady = true;
	}

	public static boolean isReady() {
		return isReady;
	}
}
