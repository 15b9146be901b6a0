/*
 * Describes one metro station with its id, name and optional line id. At construction it looks up
 * the line key and line tags that SubwayProximity gives for the station id. Stations sort by name,
 * and the name getter rewrites one station name to another spelling before returning it.
 */
package com.elvatix.transitobj;

import com.elvatix.proximity.SubwayProximity;

public class MetroStation implements Comparable<MetroStation>{

	private String metroStationId;
	private String metroStationName;
	private String metroLineId;

	private int linesKey = -1;
	private String[] metroLineTags = null;

	/**
	 * Line key and tags are looked up in SubwayProximity by station id; metroLineId stays null with
	 * this constructor.
	 */
	public MetroStation(String mStationId, String mStationName){
		this.linesKey = SubwayProximity.getKeyForStationId(mStationId);
		this.metroLineTags = SubwayProximity.getLinesKeyForStationId(mStationId);
		this.metroStationId = mStationId;
		this.metroStationName = mStationName;
	}
	
	/**
	 * Used by MetroStationFileReader, which passes the file's line id as mId.
	 */
	public MetroStation(String mId, String mStationId, String mStationName){
		this.metroLineId = mId;
		this.linesKey = SubwayProximity.getKeyForStationId(mStationId);
		this.metroLineTags = SubwayProximity.getLinesKeyForStationId(mStationId);
		this.metroStationId = mStationId;
		this.metroStationName = mStationName;
	}

	public int getLinesKey(){
		return this.linesKey;
	}

	public String[] getMetroLineTags(){
		return this.metroLineTags;
	}
	
	public String getMetroLineId(){
		return this.metroLineId;
	}

	public String getMetroStationId(){
		return this.metroStationId;
	}

	public String getMetroStationName(){
		// replaceAll treats its first argument as a regular expression; this one holds no special
		// characters, so it matches the text literally.
		return this.metroStationName.replaceAll("Longueuil-Université de Sherbrooke", "Longueuil - Université-de-Sherbrooke");
	}

	@Override
	public int compareTo(MetroStation another) {
		return this.metroStationName.compareTo(another.getMetroStationName());
	}
}
