/*
 * Holds a linking step's destination name, duration and distance as strings, each defaulting to
 * empty.
 */
package com.elvatix.otp;

public class TransitLinkStep {
	public String toName = "";
	public String duration = "";
	public String distance = "";
	public void setToName(String name){ toName = name; }
	public void setDuration(long dur){}
	public void setDistance(double dis){}
}
