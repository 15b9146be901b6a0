/*
 * Collects the towards entries read for one line within a station's direction data.
 */
package com.elvatix.metro;

import java.util.ArrayList;

public class DirectionLine {
	
	public String line;
	
	public ArrayList<Toward> towardsList = new ArrayList<Toward>();
	
	public DirectionLine(){
		towardsList = new ArrayList<Toward>();
	}

}
