/*
 * Wraps one favorite with its type code and builds the tag string that FavFolder uses as its
 * identity. The tag is the type digit, then the content's fields, then a closing digit.
 */
package com.elvatix.favorites;

import java.io.Serializable;

public class FavoriteObject implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static final int TYPE_FOLDER = 1;
	public static final int TYPE_BUS = 2;
	public static final int TYPE_BUS_STOP = 3;
	public static final int TYPE_METRO_STATION = 4;
	public static final int TYPE_TRIP = 5;
	
	private int type = -1;
	private String tag;
	private Object content;
	/**
	 * Because position is transient, it is not serialized; after deserialization it is null rather
	 * than empty.
	 */
	public transient String position = "";
	
	public FavoriteObject(int objType, Object object){
		this.type = objType;
		this.content = object;
		// The content must be the class that matches objType, or the cast throws
		// ClassCastException. A type outside 1 to 5 leaves tag null. Example: BusFav("24", "N")
		// gives the tag "224N3".
		switch(this.type){
		case TYPE_FOLDER:
			FavFolder ff = (FavFolder)this.content;
			this.tag = "1" + ff.getFolderKey() + "0";
			break;
		case TYPE_BUS:
			BusFav bf = (BusFav)this.content;
			this.tag = "2" + bf.getBusNumber() + bf.getBusDirection() + "3";
			break;
		case TYPE_BUS_STOP:
			BusStopFav bsf = (BusStopFav)this.content;
			this.tag = "3" + bsf.getBusDirection() + bsf.getBusNumber() + bsf.getStopId() + "0";
			break;
		case TYPE_METRO_STATION:
			MetroStationFav msf = (MetroStationFav)this.content;
			this.tag = "4" + msf.getMetroLineId() + msf.getMetroStationId() + "4";
			break;
		case TYPE_TRIP:
			TripFav tf = (TripFav)this.content;
			this.tag = "5" + tf.getFromPlace() + tf.getToPlace() + tf.getName() + "5";
			break;
		}
	}
	
	public String getTag(){
		return this.tag;
	}
	
	public int getType(){
		return this.type;
	}
	
	public Object getContent(){
		return this.content;
	}
}
