/*
 * Serializable pair of a bus number and direction kept as a favorite; getBusId joins the two, so
 * "24" and "N" give "24N".
 */
package com.elvatix.favorites;

import java.io.Serializable;

public class BusFav implements Serializable{
	private static final long serialVersionUID = 1L;
	private String busNumber;
	private String busDirection;
	
	public BusFav(String number, String direction){
		busNumber = number;
		busDirection = direction;
	}
	
	public String getBusNumber(){
		return busNumber;
	}
	
	public String getBusDirection(){
		return busDirection;
	}
	
	public String getBusId(){
		return busNumber + busDirection;
	}
}
