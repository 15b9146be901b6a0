/*
 * SAX handler that builds Station objects, with their directions, per-day schedules and day and
 * night bus connections, and files them into one map per metro line, keyed by station name. The
 * name attribute of the enclosing metro line element picks the map. Transfer stations on later
 * lines reuse the object already built for an earlier line. Because those lookups expect the
 * earlier map to hold the station, the file must list "verte" before "orange" and "jaune", and
 * "orange" before "bleue"; otherwise the lookup yields null and parsing throws. After every end
 * tag the four maps are published into MetroLinesList's static fields.
 */
package com.elvatix.metro;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MetroDataXMLParser extends DefaultHandler {
	
	private final String kName_response = "response";
	
	private final String kName_responseCode = "responseCode";
 
    private final String kName_rows = "metro";

    /**
     * kName_row and kName_line name the same element; startElement tells a bus line from a metro
     * line by its id attribute.
     */
    private final String kName_row = "line";

    private final String kName_station = "station";
    
    private final String kName_direction = "direction";
    
    private final String kName_towards = "towards";
    
    private final String kName_weekdays = "weekdays";
    
    private final String kName_saturday = "saturday";
    
    private final String kName_sunday = "sunday";
    
    private final String kName_first = "first";
    
    private final String kName_last = "last";
    
    private final String kName_buses = "buses";
    
    private final String kName_day = "day";
    
    private final String kName_night = "night";
    
    private final String kName_line = "line";
    
    /**
     * Set at each start tag and cleared by the first characters() call or by the end tag, so only
     * the first text chunk after a start tag is kept.
     */
    Boolean currentElement = false;
 
    String currentString = null;
 
    String responseCode = "";
    
    String lineName = "";
    
    String stationName = "";
    
    String busId = "";
    
    /**
     * Bus id seen at the previous "line" end tag; used to skip adding a bus whose id repeats.
     */
    String previousBusId = "";
    
    boolean storingCharacters = false;
    
    ArrayList<Station> stationList;
    
    Station station;
    
    ArrayList<DirectionLine>  directionList;
    
    DirectionLine direction;
    
    ArrayList<Toward>  towardList;
    
    Toward toward;
    
    StationSchedules stationSchedule;
    
    /**
     * Sends bus connections to the day or the night list until the next day or night element.
     */
    boolean dayBus = false;
    
    ArrayList<BusTransfert> dayBusList;
    
    ArrayList<BusTransfert> nightBusList;
    
    boolean week = false;
    
    boolean saturday = false;
    
    boolean sunday = false;

	/**
	 * Keys are station names as written in the file; the maps are handed to MetroLinesList by
	 * reference.
	 */
	HashMap<String, Station> greenLineStationsDict = new HashMap<String, Station>();
	HashMap<String, Station> orangeLineStationsDict = new HashMap<String, Station>();
	HashMap<String, Station> yellowLineStationsDict = new HashMap<String, Station>();
	HashMap<String, Station> blueLineStationsDict = new HashMap<String, Station>();
 
    public MetroDataXMLParser()	{
	}
 
    /**
     * Gives MetroLinesList new empty maps; this parser's own maps replace them again at its first
     * end tag.
     */
    public void init()
    {
    	MetroLinesList.clear();
    }
    
    /**
     * Assigns references, not copies, so MetroLinesList sees each station as soon as it is stored,
     * even mid-parse.
     */
    private void mergeWithMetroLinesListClass(){
    	MetroLinesList.greenLineStationsList = greenLineStationsDict;
    	MetroLinesList.orangeLineStationsList = orangeLineStationsDict;
    	MetroLinesList.yellowLineStationsList = yellowLineStationsDict;
    	MetroLinesList.blueLineStationsList = blueLineStationsDict;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
     currentElement = true;	
     if (localName.equals(kName_responseCode)) {
       currentString = "";
       storingCharacters = true;
     }
     else if (localName.equals(kName_rows)) {
       currentString = "";
       storingCharacters = true;
     }
     else if (localName.equals(kName_row)) {
       currentString = "";
       storingCharacters = true;
       // a "line" with an id is a bus line, otherwise it is a metro line
       String idLigne = attributes.getValue("id");
       if(idLigne != null) {
    	busId = attributes.getValue("id");
       } else {
    	lineName = attributes.getValue("name");
    	// Only a metro line changes lineName, which decides the map for every station read after
    	// it.
    	stationList = new ArrayList<Station>();
       }
     }
     else if(localName.equals(kName_station)){
    	station  = new Station();
    	station.name = attributes.getValue("name");
     }
     else if(localName.equals(kName_direction)){
    	direction = new DirectionLine();
    	// Its value is what the transfer code below compares against "orange", "jaune" and
    	// "bleue".
    	direction.line = attributes.getValue("line");
     }
     else if(localName.equals(kName_towards)){
    	toward = new Toward();
    	toward.sId = attributes.getValue("id");
     }
     else if(localName.equals(kName_weekdays)){
    	stationSchedule = new StationSchedules(); 
    	week = true;
    	saturday = false;
    	sunday = false;
     }
     else if(localName.equals(kName_saturday)){
    	stationSchedule = new StationSchedules(); 
    	week = false;
    	saturday = true;
    	sunday = false;
     }
     else if(localName.equals(kName_sunday)){
    	stationSchedule = new StationSchedules(); 
     	week = false;
     	saturday = false;
     	sunday = true;
     }
     else if(localName.equals(kName_first)){
    	// Builds "H h M" from the hour and min attributes: hour 5 and min 30 give "5 h 30"; a
    	// missing attribute shows as "null".
    	stationSchedule.start = attributes.getValue("hour") + " h " + attributes.getValue("min");
     }
     else if(localName.equals(kName_last)){
    	stationSchedule.close = attributes.getValue("hour") + " h " + attributes.getValue("min");
       }
     else if(localName.equals(kName_day)){
    	dayBus = true;
    	dayBusList = new ArrayList<BusTransfert>();
     }
     else if(localName.equals(kName_night)){
     	dayBus = false;
     	nightBusList = new ArrayList<BusTransfert>();
      }
     else if(localName.equals(kName_buses)){
     	currentString = "";
        storingCharacters = true;
      }
     
    }
 
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
	currentElement = false;
	
    if (localName.equalsIgnoreCase(kName_response)){
    }
    else if(localName.equalsIgnoreCase(kName_responseCode)){
    	responseCode = currentString;
    }
    else if(localName.equalsIgnoreCase(kName_rows)){
    }
    else if(localName.equalsIgnoreCase(kName_line)){
        // Skipped when the id equals the previous one. Metro line end tags pass this check too:
        // they carry no id, so busId still holds the last bus id and matches previousBusId, and
        // before any bus both are "". Buses 24, 24, 55 in a row add 24 and 55.
        if(!busId.equalsIgnoreCase(previousBusId)){
        	if(dayBus){
        		BusTransfert bt = new BusTransfert();
        		bt.busNumber = busId;
        		bt.busName = currentString;
        		station.dayBusList.add(bt);
        	} else {
        		BusTransfert bt = new BusTransfert();
        		bt.busNumber = busId;
        		bt.busName = currentString;
        		station.nightBusList.add(bt);
        	}
        } 
        previousBusId = busId;
    }
    else if(localName.equalsIgnoreCase(kName_weekdays)){
    	// Schedules are keyed "weekdays", "saturday" and "sunday" on the current Toward.
    	toward.stationSchedules.put("weekdays", stationSchedule);
    }
    else if(localName.equalsIgnoreCase(kName_saturday)){
    	toward.stationSchedules.put("saturday", stationSchedule);
    }
    else if(localName.equalsIgnoreCase(kName_sunday)){
    	toward.stationSchedules.put("sunday", stationSchedule);
     }
    else if(localName.equalsIgnoreCase(kName_towards)){
    	direction.towardsList.add(toward);
    }
    else if(localName.equalsIgnoreCase(kName_direction)){
    	station.directionLines.add(direction);
    	 }
    else if(localName.equalsIgnoreCase(kName_station)){
          // Stations that are not handled as transfers go straight into the current line's map.
          if(lineName.equalsIgnoreCase("verte")){
        	greenLineStationsDict.put(station.name, station);
          }
          // transfer stations reuse the station already read for another line
          if(lineName.equalsIgnoreCase("orange")){
        	  // The orange entry is a new Station that shares the name and the very lists of the
        	  // green one, so changes to either show in both. The station just read under orange
        	  // is not stored, and its own directions and buses are dropped.
        	  if(station.name.equalsIgnoreCase("Lionel-Groulx")){
	        	  Station realStation = greenLineStationsDict.get("Lionel-Groulx");
	        	  Station tmpStation = new Station();
	        	  tmpStation.name = realStation.name;
	        	  tmpStation.directionLines = realStation.directionLines;
	        	  tmpStation.dayBusList = realStation.dayBusList;
	        	  tmpStation.nightBusList = realStation.nightBusList;
	        	  for(int i=0; i<tmpStation.directionLines.size(); i++){
	        		 DirectionLine dl = tmpStation.directionLines.get(i);
	        		 if(dl.line.equalsIgnoreCase("orange")){
	        			greenLineStationsDict.put("Lionel-Groulx", realStation); 
	        		 }
	        	  }
	          
	        	  orangeLineStationsDict.put(tmpStation.name, tmpStation);
        	  } else if(station.name.equalsIgnoreCase("Berri-UQAM")){
        		  Station realStation = greenLineStationsDict.get("Berri-UQAM");
	        	  Station tmpStation = new Station();
	        	  tmpStation.name = realStation.name;
	        	  tmpStation.directionLines = realStation.directionLines;
	        	  tmpStation.dayBusList = realStation.dayBusList;
	        	  tmpStation.nightBusList = realStation.nightBusList;
	        	  for(int i=0; i<tmpStation.directionLines.size(); i++){
	        		 DirectionLine dl = tmpStation.directionLines.get(i);
	        		 if(dl.line.equalsIgnoreCase("orange")){
	        			 greenLineStationsDict.put("Berri-UQAM", realStation); 
	        		 }
	        	  }
	           
	        	  orangeLineStationsDict.put(tmpStation.name, tmpStation);
        	  } else {
        		orangeLineStationsDict.put(station.name, station);
        	  }
          }
          if(lineName.equalsIgnoreCase("jaune")){
        	  // For yellow, the new Station is not stored. The yellow map gets the green
        	  // Berri-UQAM object itself, and only if one of its directions is for "jaune";
        	  // otherwise yellow has no entry for it.
        	  if(station.name.equalsIgnoreCase("Berri-UQAM")){
	        	  Station realStation = greenLineStationsDict.get("Berri-UQAM");
	        	  Station tmpStation = new Station();
	        	  tmpStation.name = realStation.name;
	        	  tmpStation.directionLines = realStation.directionLines;
	        	  tmpStation.dayBusList = realStation.dayBusList;
	        	  tmpStation.nightBusList = realStation.nightBusList;
	        	  for(int i=0; i<tmpStation.directionLines.size(); i++){
	        		 DirectionLine dl = tmpStation.directionLines.get(i);
	        		 if(dl.line.equalsIgnoreCase("jaune")){
	        			 yellowLineStationsDict.put("Berri-UQAM", realStation); 
	        		 }
	        	  }
        	  } else {
        		yellowLineStationsDict.put(station.name, station);
        	  }
          }
          if(lineName.equalsIgnoreCase("bleue")){
        	  // For these two stations the blue entry is the orange map's own object, so both maps
        	  // share one Station, and the data parsed for it under the blue line is dropped.
        	  if(station.name.equalsIgnoreCase("Snowdon")){
        		  Station realStation = orangeLineStationsDict.get("Snowdon");
	        	  Station tmpStation = realStation;
	        	  for(int i=0; i<tmpStation.directionLines.size(); i++){
	        		 DirectionLine dl = tmpStation.directionLines.get(i);
	        		 if(dl.line.equalsIgnoreCase("bleue")){
	        			orangeLineStationsDict.put("Snowdon", realStation); 
	        		 }
	        	  }
	           
	        	  blueLineStationsDict.put(tmpStation.name, tmpStation);
        	  } else if(station.name.equalsIgnoreCase("Jean-Talon")){
        		  Station realStation = orangeLineStationsDict.get("Jean-Talon");
	        	  Station tmpStation = realStation;
	        	  for(int i=0; i<tmpStation.directionLines.size(); i++){
	        		 DirectionLine dl = tmpStation.directionLines.get(i);
	        		 if(dl.line.equalsIgnoreCase("orange")){
	        			orangeLineStationsDict.put("Jean-Talon", realStation); 
	        		 }
	        	  }
	           
	        	  blueLineStationsDict.put(tmpStation.name, tmpStation);
        	  } else {
        		blueLineStationsDict.put(station.name, station);
        	  }
	      }
        }
    // Runs on every end tag and republishes the same map references each time.
    mergeWithMetroLinesListClass();
    storingCharacters = false;
    }
 
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
      if (currentElement){
        // Replaces rather than appends the text; see currentElement.
        currentString = new String( ch, start, length);
        currentElement = false;
      }
    }
}
