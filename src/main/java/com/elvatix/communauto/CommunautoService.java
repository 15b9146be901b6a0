/*
 * Downloads the Communauto station list as XML, parses it with CommunautoXMLHandler into
 * Communauto objects and wraps each station in a one-item CommunautoItemizedOverlay. The
 * constructor stores the map view and context. start() does the whole pass synchronously and
 * publishes the results through the static communautoOverlays list and isReady flag, which every
 * instance shares.
 */
package com.elvatix.communauto;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elvatix.maputils.ISRMapView;
import com.elvatix.stm.R;
import com.elvatix.utils.InputStreamUtils;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CommunautoService {
	
	public static boolean isReady = false;
	public static ArrayList<CommunautoItemizedOverlay> communautoOverlays=new ArrayList<CommunautoItemizedOverlay>();

	private final String serviceURL = "https://www.reservauto.net/Scripts/Client/Ajax/Stations/ListStations.asp?CityID=59&LanguageID=1&BranchID=1";

	private Context context;
	
	private ISRMapView mapView;

	public CommunautoService(ISRMapView view, Context ctx) {
		mapView=view;
		context=ctx;
	}

	/**
	 * Blocks the calling thread on the network. Any failure leaves isReady false and
	 * communautoOverlays unchanged.
	 */
	public void start() {
		try {
			// Reset before the download, so isReady stays false until a fresh list is in place.
			isReady=false;

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the reader pass filled-in local names to the content
			// handler's callbacks.
			spf.setNamespaceAware( true );
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader(); 
			URL sourceUrl = new URL(serviceURL); 
			
			// Create handler to handle XML Tags (extends DefaultHandler)
			CommunautoXMLHandler communautoXMLHandler = new CommunautoXMLHandler(); 
			xr.setContentHandler(communautoXMLHandler); 
			// Ne pas charger d'entités externes
			xr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Entity references resolve to empty text, so nothing outside the response is
					// read.
					return new InputSource(new StringReader(""));
				}
			});
			
			// The bytes are decoded as ISO-8859-1 into a string before parsing, so the parser
			// reads characters and does not use any encoding declared in the document.
			xr.parse(new InputSource(new StringReader(InputStreamUtils.convertStreamToString(sourceUrl.openStream(), "ISO-8859-1"))));
			
			// Assigned only after a full, successful parse. Any exception skips this line and
			// leaves the previous overlays visible.
			communautoOverlays = convertToItemizedOverlay(communautoXMLHandler.getSitesList());

			isReady=true;
		} catch (Exception e) {
		}
		
	}

	public void refresh() {
		
		
	}
	
	public void stop() {
		
		
	}
	
	private ArrayList<CommunautoItemizedOverlay> convertToItemizedOverlay(ArrayList<Communauto> communautoList)
	{
		ArrayList<CommunautoItemizedOverlay> cAutoIOList = new ArrayList<CommunautoItemizedOverlay>();
				
		CommunautoItemizedOverlay cAutoItemizedOverlay;
		// A single marker Drawable instance is passed to every overlay built here.
		Drawable marker = context.getResources().getDrawable(R.drawable.communauto_marqueur);

		int markerWidth = marker.getIntrinsicWidth();
		int markerHeight = marker.getIntrinsicHeight();
		marker.setBounds(0, markerHeight, markerWidth, 0);

		for (Communauto cAuto : communautoList) {
			cAutoItemizedOverlay = new CommunautoItemizedOverlay(marker, mapView, cAuto.stationName);
			// One item per overlay. A tap shows the station name held by the overlay, not these
			// fixed labels.
			cAutoItemizedOverlay.addItem(cAuto.getGeoPoint(),"myPoint1","myPoint1");
			cAutoIOList.add(cAutoItemizedOverlay);
		}	
		return cAutoIOList;
	}
}
