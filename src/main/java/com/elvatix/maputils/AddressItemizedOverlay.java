package com.elvatix.maputils;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * An itemizedOverlay class to manage the overlay address marks on the map
 * 
 *
 */
public class AddressItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> overlayItemList = new ArrayList<OverlayItem>();
	/**
	 * This list is shared by all instances. Clearing it replaces the list object, so references
	 * obtained earlier keep the old contents.
	 */
	public static ArrayList<AddressItemizedOverlay> addressList = new ArrayList<AddressItemizedOverlay>();
	private GeoPoint geoPoint;
	private ISRMapView mapView;
	private String details;
	public boolean isForStart = false;
	public boolean isStop = true;

	/**
	 * Get the overlays list
	 * @return ArrayList<AddressItemizedOverlay>
	 */
	public static ArrayList<AddressItemizedOverlay> getAddressOverlaysList()
	{
		return addressList;
	}

	/**
	 * Clear overlays list
	 */
	public static void clearAddressOverlaysList()
	{
		addressList = new ArrayList<AddressItemizedOverlay>();
	}

	/**
	 * adds overlay to list
	 * @param o
	 */
	public static void addOverlayToList(AddressItemizedOverlay o)
	{
		addressList.add(o);
	}

	/**
	 * removes overlay from list
	 * @param o
	 */
	public static void removeOverlayFromList(AddressItemizedOverlay o)
	{
		addressList.remove(o);
	}

	/**
	 * Default constructor
	 * @param defaultMarker
	 * @param mapView
	 */
	public AddressItemizedOverlay(Drawable defaultMarker, ISRMapView mapView, String details, boolean isForStart, boolean onstop)
	{
		super(boundCenterBottom(defaultMarker));
		
		this.mapView = mapView;
		this.details = details;
		this.isForStart = isForStart; 
		
		// Drops listed overlays that have the same start flag. The new overlay is not added here;
		// callers use addOverlayToList.
		for(int i=0;i<addressList.size();i++)
		{
			if(addressList.get(i).isForStart == isForStart)
				addressList.remove(i);
				
		}
		
		// isStop is set to true whatever onstop holds.
		isStop = true;
		populate();
	}
	
	/**
	 * Default constructor
	 * @param defaultMarker
	 * @param mapView
	 */
	public AddressItemizedOverlay(Drawable defaultMarker, ISRMapView mapView, String details, boolean isForStart)
	{
		super(boundCenterBottom(defaultMarker));
		
		this.mapView = mapView;
		this.details = details;
		this.isForStart = isForStart; 
		
		for(int i=0;i<addressList.size();i++)
		{
			if(addressList.get(i).isForStart == isForStart)
				addressList.remove(i);
				
		}
		
		populate();
		
		isStop = true;
	}

	/**
	 * Adds an item at the given point
	 * @param p
	 * @param title
	 * @param snippet
	 */
	public void addItem(GeoPoint p, String title, String snippet)
	{
		// Only the most recent point is kept, so a tap focuses on it whatever item was tapped.
		try
		{
			//Memorize for later
			geoPoint = p;

			OverlayItem newItem = new OverlayItem(p, title, snippet);

			// populate() must follow any list change so that ItemizedOverlay re-reads items
			// through size() and createItem().
			overlayItemList.add(newItem);

			//Save update
			populate();	
		} catch (Exception e){e.printStackTrace();}
	}

	protected boolean onTap(int index) 
	{
		// Both constructors set isStop to true, so focusing and the popup happen only after a
		// caller sets it false. The tap is consumed either way.
		if(!isStop)
		{
			//Focus
			mapView.mapController.animateTo(geoPoint);
	        mapView.mapController.setCenter(geoPoint);
	        mapView.updateBounds();
	        mapView.showAddressPopup(details);
		}
		//Returning true or false I can forward the onTap events to the MapView.
  		return true;
	}

	/**
	 * index is in [0, size()).
	 */
	protected OverlayItem createItem(int index)
	{
		return overlayItemList.get(index);
	}

	public int size()
	{
		return overlayItemList.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		super.draw(canvas, mapView, shadow);
	}

}
