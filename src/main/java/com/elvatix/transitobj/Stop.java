/*
 * Holds a stop's number and its street and intersection names. Blank or "-" names become empty
 * strings, so getName can join them, and compareTo sorts stops by number.
 */
package com.elvatix.transitobj;

public class Stop implements Comparable<Stop>
{
	public static final int TAG = 2;
	
	private String number;
	private String street;
	private String intersection;
	
	public Stop(String number, String street, String intersection)
	{			
		this.number=number;
		
		// A null, empty or "-" street becomes "", so later length checks never meet null.
		if ( (street == null )||(street == "")||(street.length()==0)||(street.equalsIgnoreCase("-")) )
			this.street="";
		else
		{
			this.street=street;
		}
				
		if ( (intersection == null )|| (intersection.length()==0) ||(intersection == "") ||(intersection.equalsIgnoreCase("-")) )
			this.intersection="";
		else
		{
			this.intersection=intersection;
		}		
	}
	
	public String getNumber()
	{
		return number;
	}
	
	public String getStreet()
	{
		return street;
	}
	
	public String getIntersection()
	{
		return intersection;
	}
	
	/**
	 * Street "Main" with intersection "Oak" gives "Main / Oak"; "Main" alone gives "Main"; both
	 * empty give "".
	 */
	public String getName()
	{
		if ((street.length()>0)&&(intersection.length()>0))
			return street + " / " + intersection;
		else if ((street.length()>0)&&(intersection.length()==0))
			return street;
		else if ((street.length()==0)&&(intersection.length()>0))
			return intersection;
		else 
			return "";
	}

	@Override
	public int compareTo( Stop another )
	{
		// Numbers compare as integers, so "9" sorts before "10"; a number that is not an integer
		// throws NumberFormatException.
		Integer a = Integer.valueOf(this.number);
		Integer b = Integer.valueOf(another.number);
		
		return a.compareTo(b);
	}
		
}
