/*
 * Serializable record of a metro favorite: a line id, a station id and a key, fixed at
 * construction and read through getters.
 */
package com.elvatix.favorites;

import java.io.Serializable;

public class MetroStationFav implements Serializable {

	private static final long serialVersionUID = 1L;
	private String metroLineId;
	private String metroStationId;
	private String metroStationKey;

	public MetroStationFav(String lineId, String stationId, String key) {
		metroLineId = lineId;
		metroStationId = stationId;
		metroStationKey = key;
	}

	public String getMetroLineId(){
		return metroLineId;
	}
	
	public String getMetroStationId(){
		return metroStationId;
	}
	
	public String getMetroStationKey(){
		return metroStationKey;
	}
}
