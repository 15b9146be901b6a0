/*
 * Collects the inputs of a trip-plan query and builds its URL. Origin and destination can be set
 * from a GeoPoint, which also stores the point, or from an address, which stores only URL-encoded
 * text. Arrive-by, date and time are set as strings. getRequest joins the fixed server address and
 * constant options with the current field values, and savePlace snapshots the labels and points
 * for reading back later.
 */
package com.elvatix.otp;

import android.net.Uri;

import com.google.android.maps.GeoPoint;

public class OTPRequest
{

	public static final String	SERVER_URL			= "http://www.transit-planner.example:8181/opentripplanner-api-webapp/ws/plan?";

	/**
	 * Only this first parameter lacks a leading "&", since it follows the "?" ending SERVER_URL;
	 * every later constant starts with "&".
	 */
	public static final String	PARAM_FROM_PLACE	= "fromPlace=";

	public static final String	PARAM_TO_PLACE		= "&toPlace=";

	public static final String	PARAM_ARRIVE_BY		= "&arriveBy=";

	public static final String	PARAM_MIN			= "&min=QUICK";

	public static final String	PARAM_MAX_WALK		= "&maxWalkDistance=900";

	public static final String	PARAM_NUM_ITIN		= "&numItineraries=3";

	public static final String	PARAM_MODE			= "&mode=TRAINISH,TRANSIT,WALK";

	public static final String	PARAM_ITIN_ID		= "&itinID=1";

	public static final String	PARAM_SUBMIT		= "&submit";

	public static final String	PARAM_DATE			= "&date=";

	public static final String	PARAM_TIME			= "&time=";

	public String				timeValue			= "";

	public String				dateValue			= "";

	public String				arriveBy			= "";

	public String				toValue				= "";

	public String				fromValue			= "";

	public GeoPoint				startPoint, destinationPoint;

	public String				fromSave			= "";

	public String				toSave				= "";

	public GeoPoint				savedFromGeoPoint, savedToGeoPoint;

	public OTPRequest()
	{

	}

	/**
	 * Copies the current startPoint and destinationPoint references, so reassigning or clearing
	 * those fields later leaves the saved points in place.
	 */
	public void savePlace(String from, String to)
	{
		fromSave = from;
		toSave = to;
		savedFromGeoPoint = startPoint;
		savedToGeoPoint = destinationPoint;
	}

	public String getFromSave()
	{
		return fromSave;
	}

	public String getToSave()
	{
		return toSave;
	}

	public GeoPoint getSavedFromGeoPoint()
	{
		return savedFromGeoPoint;
	}

	public GeoPoint getSavedToGeoPoint()
	{
		return savedToGeoPoint;
	}

	/**
	 * Stores the point and writes fromValue in degrees by dividing the microdegree ints by 1e6, so
	 * 45500000 and -73600000 give "45.5,-73.6". A null geo throws NullPointerException.
	 */
	public void setFromValue(GeoPoint geo)
	{

		startPoint = geo;

		int positionLat = geo.getLatitudeE6();
		int positionLng = geo.getLongitudeE6();

		double lat = positionLat;
		double lng = positionLng;

		lat = lat / 1e6;
		lng = lng / 1e6;

		String latText = String.valueOf(lat);
		String lngText = String.valueOf(lng);

		this.fromValue = latText + "," + lngText;
	}

	/**
	 * Resets the query text to "0,0" and drops the point, so getFromValue then returns null.
	 */
	public void clearFromValue()
	{
		this.fromValue = "0,0";
		this.startPoint = null;
	}

	public void clearToValue()
	{
		this.toValue = "0,0";
		this.destinationPoint = null;
	}

	/**
	 * Sets only the query text, encoded for the URL; startPoint keeps whatever it held before.
	 */
	public void setFromValue(String _address)
	{
		this.fromValue = Uri.encode(_address);
	}

	public void setToValue(String _address)
	{
		this.toValue = Uri.encode(_address);
	}

	/**
	 * Returns the stored point rather than the query text, so it can disagree with fromValue.
	 */
	public GeoPoint getFromValue()
	{
		return startPoint;
	}

	public GeoPoint getToValue()
	{
		return destinationPoint;
	}

	/**
	 * Same conversion as setFromValue(GeoPoint), writing destinationPoint and toValue.
	 */
	public void setToValue(GeoPoint geo)
	{
		destinationPoint = geo;

		int positionLat = geo.getLatitudeE6();
		int positionLng = geo.getLongitudeE6();

		double lat = positionLat;
		double lng = positionLng;

		lat = lat / 1e6;
		lng = lng / 1e6;

		String latText = String.valueOf(lat);
		String lngText = String.valueOf(lng);

		this.toValue = latText + "," + lngText;
	}

	public void setArriveBy(boolean arriveBy)
	{
		if (arriveBy)
		{
			this.arriveBy = "true";
		}
		else
		{
			this.arriveBy = "false";
		}
	}

	public void setDate(String _date)
	{
		this.dateValue = _date;
	}

	public void setTime(String _time)
	{
		this.timeValue = _time;
	}

	/**
	 * Fields that were never set are sent as empty values, e.g. "&arriveBy=" before setArriveBy
	 * runs; date and time are appended as given, without encoding.
	 */
	public String getRequest()
	{
		return SERVER_URL + PARAM_FROM_PLACE + this.fromValue + PARAM_TO_PLACE + this.toValue + PARAM_ARRIVE_BY + this.arriveBy + PARAM_MIN
				+ PARAM_MAX_WALK + PARAM_NUM_ITIN + PARAM_MODE + PARAM_ITIN_ID + PARAM_SUBMIT + PARAM_DATE + this.dateValue + PARAM_TIME
				+ this.timeValue;

	}
}
