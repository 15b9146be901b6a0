/*
 * Downloads the Bixi station XML feed, parses it with BixiXMLHandler into Bixi objects and wraps
 * each station in its own BixiItemizedOverlay for the map. The constructor keeps the map view and
 * the context needed to load the marker. start() then runs the fetch, parse and convert steps
 * synchronously. Results go to the static bixiOverlays list and isReady flag, so every instance
 * and every caller shares them.
 */
package com.elvatix.bixi;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elvatix.maputils.ISRMapView;
import com.elvatix.stm.R;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BixiService {


	public static boolean isReady=false;

	private final String serviceURL = "https://montreal.bixi.com/data/bikeStations.xml";

	public static ArrayList<BixiItemizedOverlay> bixiOverlays=new ArrayList<BixiItemizedOverlay>();

	private ISRMapView mapView;
	private Context context;

	public BixiService(ISRMapView mv, Context ctx) {
		mapView=mv;
		context=ctx;
	}

	/**
	 * Blocks the calling thread on a network download. On any failure isReady stays false and
	 * bixiOverlays keeps its previous list.
	 */
	public void start() {
		try {
			// Cleared first so that readers see not-ready for the whole download, even if an
			// earlier run had succeeded.
			isReady=false;

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader(); 
			URL sourceUrl = new URL(serviceURL); 


			// Create handler to handle XML Tags (extends DefaultHandler)
			BixiXMLHandler bixiXMLHandler = new BixiXMLHandler(); 
			xr.setContentHandler(bixiXMLHandler); 
			// Ne pas charger d'entités externes
			xr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Empty content makes any DOCTYPE or entity reference parse as blank text
					// instead of being fetched.
					return new InputSource(new StringReader(""));
				}
			});

			// The stream is closed even when parse throws.
			try (InputStream feed = sourceUrl.openStream()) {
				xr.parse(new InputSource(feed));
			}

			// Replaced only after the parse succeeds, so a failure keeps the previous list and a
			// partial list is never published.
			bixiOverlays = convertToItemizedOverlay(bixiXMLHandler.getSitesList());

			isReady=true;
		} catch (Exception e) {
		}

	}

	public void refresh() {
		
		
	}
	
	public void stop() {
		
		
	}


	/**
	 * Convertir les localisations en objet graphique
	 * 
	 * @param bixiList list of bixi
	 * @return itemizedoverlay
	 */
	private ArrayList<BixiItemizedOverlay> convertToItemizedOverlay(ArrayList<Bixi> bixiList)
	{
		ArrayList<BixiItemizedOverlay> bixiIOList = new ArrayList<BixiItemizedOverlay>();
		BixiItemizedOverlay bixiItemizedOverlay;
		// One marker Drawable is shared by every overlay built in this call.
		Drawable marker = context.getResources().getDrawable(R.drawable.bixi_marqueur);

		int markerWidth = marker.getIntrinsicWidth();
		int markerHeight = marker.getIntrinsicHeight();
		marker.setBounds(0, markerHeight, markerWidth, 0);

		for (Bixi bixi : bixiList) {
			bixiItemizedOverlay = new BixiItemizedOverlay(marker, mapView, bixi.stationName, bixi.available, bixi.dock);
			// Each overlay holds exactly one item with fixed labels, because a tap shows the
			// station name and counts stored in the overlay itself.
			bixiItemizedOverlay.addItem(bixi.getGeoPoint(),"myPoint1","myPoint1");
			bixiIOList.add(bixiItemizedOverlay);
		}	
		return bixiIOList;
	}
}
