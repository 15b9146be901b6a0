package com.elvatix.stmconversion;

/***
 * Holds the conversion between a current service name + number 
 * and its new name + number
 *
 */
public class ItemConverted {
	public String currentName="";
	public String newName="";
	public String currentNumber="";
	public String newNumber="";
	
	/**
	 * The fields default to empty strings, but the constructor stores the arguments as given.
	 */
	public ItemConverted (String cName, String cNumber, String nName, String nNumber) {
		currentName=cName;
		currentNumber=cNumber;
		newName=nName;
		newNumber=nNumber;
	}
}
