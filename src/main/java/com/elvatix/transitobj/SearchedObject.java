/*
 * Wraps a search result that is a Bus or a Stop, tagged with one of three type codes; an
 * intersection is also held as a Stop. Callers check getType, then cast what getSearchedObject
 * returns.
 */
package com.elvatix.transitobj;

public class SearchedObject 
{
	public static final int TYPE_BUS = 1;
	public static final int TYPE_STOP = 2;
	public static final int TYPE_INTERSECTION = 3;
	
	private int objType;
	private Bus bus;
	private Stop stop;
	
	/**
	 * An unknown code leaves objType at 0, so getSearchedObject returns null; a mismatched obj
	 * throws ClassCastException.
	 */
	public SearchedObject(Object obj, int objTypeinput)
	{
		switch (objTypeinput)
		{
			case TYPE_BUS:
				objType = TYPE_BUS;
				bus = (Bus)obj;
				break;
			case TYPE_STOP:
				objType = TYPE_STOP;
				stop = (Stop)obj;
				break;
			case TYPE_INTERSECTION:
				objType = TYPE_INTERSECTION;
				stop = (Stop)obj;
				break;
		}		
	}
	
	public int getType()
	{
		return objType;
	}
	
	public Object getSearchedObject()
	{
		Object obj=null;
		
		switch (objType)
		{
			case TYPE_BUS:
				obj=bus;
				break;
			case TYPE_STOP:
				obj=stop;
				break;
			case TYPE_INTERSECTION:
				objType=TYPE_INTERSECTION;
				obj=stop;
				break;
		}
		
		return obj;	
	}
}
