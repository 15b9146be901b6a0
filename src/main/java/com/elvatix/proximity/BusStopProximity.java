package com.elvatix.proximity;

/**
 * Content of a {@link ProximityObject} for bus stops.
 * 
 */
public class BusStopProximity {
	
	/**
	 * The distance of the bus stop relative to current location
	 */
	public double distance;
}
