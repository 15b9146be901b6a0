/*
 * Represents one entry in a trip's list of steps, pairing a numeric type code with a position and
 * an untyped content object whose class depends on that code. getGeoPoint casts the content
 * according to the code to read its map point, so the content given to the constructor must match
 * its code.
 */
package com.elvatix.otp;

import com.google.android.maps.GeoPoint;

// A step of a trip.
// A step can be either "walk", "bus", "subway", "train", "start" or "end"

public class TripStep {
	
	/**
	 * The codes are not contiguous, and walk step (1) and walk (11) are separate codes.
	 */
	public static final int STEP_TYPE_START 		= 5;
	public static final int STEP_TYPE_END 		= 6;
	public static final int STEP_TYPE_WALK_STEP = 1;
	public static final int STEP_TYPE_BUS 		= 2; 
	public static final int STEP_TYPE_SUBWAY 	= 3;
	public static final int STEP_TYPE_TRANSITLINK = 4;
	public static final int STEP_TYPE_TRAIN 	= 7;
	public static final int STEP_TYPE_WALK 	= 11;
	
	private int contentType;
	private Object content;
	private int position;
	
	// Constructor 
	public TripStep(int contentType, int position, Object content){
		
		this.contentType = contentType;
		this.position = position;
		this.content = content;
		
	}

	public int getContentType() {
		return contentType;
	}

	public int getPosition() {
		return position;
	}

	public Object getContent() {
		return content;
	}

	/**
	 * Returns null for walk-step (1), transit-link (4) and unknown codes. Content of the wrong
	 * class for its code throws ClassCastException, and null content throws NullPointerException
	 * for the cast cases.
	 */
	public GeoPoint getGeoPoint() {
		GeoPoint geoPoint = null;
		switch(contentType){
		
			case TripStep.STEP_TYPE_BUS:
				BusStep busStep = (BusStep) content;
				geoPoint = busStep.stepGeoPoint;
				break;
				
			case TripStep.STEP_TYPE_SUBWAY:
				SubwayStep subwayStep = (SubwayStep) content;
				geoPoint = subwayStep.stepGeoPoint;
				break;
				
			case TripStep.STEP_TYPE_END:
				TripEnd tripEnd = (TripEnd) content;
				geoPoint = tripEnd.geoPoint;
				break;
				
			case TripStep.STEP_TYPE_START:
				TripStart tripStart = (TripStart) content;
				geoPoint = tripStart.geoPoint;
				break;
				
			case TripStep.STEP_TYPE_TRAIN:
				TrainStep trainStep = (TrainStep) content;
				geoPoint = trainStep.stepGeoPoint;
				break;
				
			case TripStep.STEP_TYPE_WALK:
				WalkStep walkStep = (WalkStep) content;
				geoPoint = walkStep.stepGeoPoint;
				break;
		}
		
		return geoPoint;
	}


}
