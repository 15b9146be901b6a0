/*
 * Serializable favorite for one bus stop on a bus line. FavoriteObject builds its tag from the
 * direction, the number and the stop id, in that order.
 */
package com.elvatix.favorites;

import java.io.Serializable;

public class BusStopFav implements Serializable{
	private static final long serialVersionUID = 1L;
	private String busNumber;
	private String busDirection;
	private String stopId;
	
	public BusStopFav(String number, String direction, String sid){
		busNumber = number;
		busDirection = direction;
		stopId = sid;
	}

	public String getBusNumber() {
		return busNumber;
	}

	public String getBusDirection() {
		return busDirection;
	}

	public String getStopId() {
		return stopId;
	}
}
