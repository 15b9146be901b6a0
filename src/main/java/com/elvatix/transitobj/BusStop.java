/*
 * Declares an empty public class with no fields or methods.
 */
package com.elvatix.transitobj;

public class BusStop{
	
}
