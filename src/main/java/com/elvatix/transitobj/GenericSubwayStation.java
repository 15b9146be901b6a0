/*
 * Pairs a subway station name with a distance in metres and sorts stations by that distance,
 * nearest first.
 */
package com.elvatix.transitobj;

public class GenericSubwayStation implements Comparable<GenericSubwayStation>{
	
	public String name;
	public double distance = -1;
	
	/**
	 * A null distance throws NullPointerException when it is unboxed into the double field.
	 */
	public GenericSubwayStation(String nom, Double distanceMetre){
		this.name = nom;
		this.distance = distanceMetre;
		defineSubwayStationLine();
	}
	
	public void defineSubwayStationLine(){}
	
	@Override
	public int compareTo(GenericSubwayStation another) {
		return Double.valueOf(this.distance).compareTo(Double.valueOf(another.distance));
	}
	
}
