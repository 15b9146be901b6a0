/*
 * Holds one bus connection listed at a metro station: its number and name.
 */
package com.elvatix.metro;

public class BusTransfert {
	
	
	public String busNumber;
	
	public String busName;
	
	public BusTransfert(){
	}

}
