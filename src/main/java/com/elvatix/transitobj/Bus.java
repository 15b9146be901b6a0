/*
 * Represents one bus route in one direction, built from the number, direction letter and name
 * fields of the route file. The number decides night service and the numeric sort order. The
 * direction letter, one of n, s, e or o, is turned into French or English labels of several
 * lengths. Instance methods take the locale as an argument, while the static helpers read
 * CfgManager.LOCALE instead.
 */
package com.elvatix.transitobj;

import com.elvatix.config.CfgManager;

public class Bus implements Comparable<Bus>{
	
	public final static int TAG = 1;
	
	private String number;
	private String direction;
	private String name;
	
	/**
	 * Set once in the constructor from the route number.
	 */
	private boolean night;
	
	public Bus(String num, String dir, String nom){
		this.number = num;
		this.direction = dir;
		this.name = nom;
		
		// Routes 350 to 399 inclusive are night service: "355" gives true and "400" gives false. A
		// number that isn't an integer throws NumberFormatException.
		if(Integer.valueOf(num) >= 350 && Integer.valueOf(num) <= 399)
			this.night = true;
		else
			this.night = false;
	}
	
	public String getNumber(){
		return this.number;
	}
	
	public String getDirectionIdentifier(){
		return this.direction;
	}
	
	/**
	 * Locale "fr", in any case, picks French, and every other locale gives English. A direction
	 * other than n, s, e or o, in any case, returns an empty string.
	 */
	public String getDirectionText(String locale){
		String directionForLocale = "";
		
		if(locale.equalsIgnoreCase("fr")){
			if(this.direction.equalsIgnoreCase("n"))
				directionForLocale = "Direction nord";
			else if(this.direction.equalsIgnoreCase("s"))
				directionForLocale = "Direction sud";
			else if(this.direction.equalsIgnoreCase("e"))
				directionForLocale = "Direction est";
			else if(this.direction.equalsIgnoreCase("o"))
				directionForLocale = "Direction ouest";
		}
		else{
			if(this.direction.equalsIgnoreCase("n"))
				directionForLocale = "North direction";
			else if(this.direction.equalsIgnoreCase("s"))
				directionForLocale = "South direction";
			else if(this.direction.equalsIgnoreCase("e"))
				directionForLocale = "East direction";
			else if(this.direction.equalsIgnoreCase("o"))
				directionForLocale = "West direction";
		}
		
		return directionForLocale;
	}
	
	/**
	 * Same rules as getDirectionText, but returns the short form in parentheses, such as
	 * "(north)".
	 */
	public String getSmallDirectionText(String locale){
		String directionForLocale = "";
		
		if(locale.equalsIgnoreCase("fr")){
			if(this.direction.equalsIgnoreCase("n"))
				directionForLocale = "(nord)";
			else if(this.direction.equalsIgnoreCase("s"))
				directionForLocale = "(sud)";
			else if(this.direction.equalsIgnoreCase("e"))
				directionForLocale = "(est)";
			else if(this.direction.equalsIgnoreCase("o"))
				directionForLocale = "(ouest)";
		}
		else{
			if(this.direction.equalsIgnoreCase("n"))
				directionForLocale = "(north)";
			else if(this.direction.equalsIgnoreCase("s"))
				directionForLocale = "(south)";
			else if(this.direction.equalsIgnoreCase("e"))
				directionForLocale = "(east)";
			else if(this.direction.equalsIgnoreCase("o"))
				directionForLocale = "(west)";
		}
		
		return directionForLocale;
	}
	
	/**
	 * Static form of getSimpleDirectionText that takes the letter as an argument and the locale
	 * from CfgManager.LOCALE. An unknown letter gives an empty string.
	 */
	public static String getSmallDirectionCleanText(String direction){
		String directionForLocale = "";
		
		if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
			if(direction.equalsIgnoreCase("n"))
				directionForLocale = "nord";
			else if(direction.equalsIgnoreCase("s"))
				directionForLocale = "sud";
			else if(direction.equalsIgnoreCase("e"))
				directionForLocale = "est";
			else if(direction.equalsIgnoreCase("o"))
				directionForLocale = "ouest";
		}
		else{
			if(direction.equalsIgnoreCase("n"))
				directionForLocale = "north";
			else if(direction.equalsIgnoreCase("s"))
				directionForLocale = "south";
			else if(direction.equalsIgnoreCase("e"))
				directionForLocale = "east";
			else if(direction.equalsIgnoreCase("o"))
				directionForLocale = "west";
		}
		
		return directionForLocale;
	}
	
	public String getSimpleDirectionText(String locale){
		String directionForLocale = "";
		
		if(locale.equalsIgnoreCase("fr")){
			if(this.direction.equalsIgnoreCase("n"))
				directionForLocale = "nord";
			else if(this.direction.equalsIgnoreCase("s"))
				directionForLocale = "sud";
			else if(this.direction.equalsIgnoreCase("e"))
				directionForLocale = "est";
			else if(this.direction.equalsIgnoreCase("o"))
				directionForLocale = "ouest";
		}
		else{
			if(this.direction.equalsIgnoreCase("n"))
				directionForLocale = "north";
			else if(this.direction.equalsIgnoreCase("s"))
				directionForLocale = "south";
			else if(this.direction.equalsIgnoreCase("e"))
				directionForLocale = "east";
			else if(this.direction.equalsIgnoreCase("o"))
				directionForLocale = "west";
		}
		
		return directionForLocale;
	}
	
	/**
	 * Static form of the parenthesised label, giving "(ouest)" for "o" under a French locale. A
	 * null direction throws NullPointerException at toLowerCase.
	 */
	public static String getSmallDirection(String direction){
		String dir = "";
		String s = direction.toLowerCase();

		if(CfgManager.LOCALE.equalsIgnoreCase("fr")){
			if(s.equalsIgnoreCase("n"))
				dir = "(nord)";
			else if(s.equalsIgnoreCase("s"))
				dir = "(sud)";
			else if(s.equalsIgnoreCase("e"))
				dir = "(est)";
			else if(s.equalsIgnoreCase("o"))
				dir = "(ouest)";
		}
		else{
			if(s.equalsIgnoreCase("n"))
				dir = "(north)";
			else if(s.equalsIgnoreCase("s"))
				dir = "(south)";
			else if(s.equalsIgnoreCase("e"))
				dir = "(east)";
			else if(s.equalsIgnoreCase("o"))
				dir = "(west)";
		}	

		return dir;
	}

	public String getName(){
		return this.name;
	}
	
	public boolean isNightService(){
		return this.night;
	}
	
	@Override
	public int compareTo(Bus another) {
		// Compares numerically, so "9" sorts before "24", although as strings it would come after.
		// Both numbers must parse as integers.
		return Integer.valueOf(this.number).compareTo(Integer.valueOf(another.getNumber()));
	}
	
}
