package com.elvatix.bixi;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one Bixi per station element. Child values are kept in fields until the station's end
 * tag.
 */
public class BixiXMLHandler extends DefaultHandler {

	//===========================================================
	// Fields
	//===========================================================

	Boolean currentElement = false;
	String currentValue = null;

	/**
	 * These fields are not reset between stations, so a station without some child element keeps
	 * the previous station's value.
	 */
	String stationName, id, latitude,longitude, available, dock;


	//===========================================================
	// Getter & Setter
	//===========================================================

	public ArrayList<Bixi> getSitesList() {
		return sitesList;
	}

	public void setSitesList(ArrayList<Bixi> sList) {
		this.sitesList = sList;
	}

	// Déclaration du récipient des données du BixiXMLHandler 
	public ArrayList<Bixi> sitesList = new ArrayList<Bixi>();

	//===========================================================
	// Methods
	//===========================================================

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {

		currentElement = true;
		currentValue = "";

		if (localName.equals("station")) {
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		currentElement = false;

		/** chaque entrée de station **/
		if (localName.equalsIgnoreCase("station")) {
			// The Bixi constructor parses the coordinates. A missing or non-numeric value throws
			// out of parse, which ends the whole parse.
			sitesList.add(new Bixi(id, stationName, latitude,longitude, available, dock));
		}
		/** nom **/
		else if (localName.equalsIgnoreCase("name"))
			stationName = currentValue;
		/** id **/
		else if (localName.equalsIgnoreCase("id"))
			id = currentValue;
		/** latitude **/
		else if (localName.equalsIgnoreCase("lat"))
			latitude = currentValue;
		/** longitude **/
		else if (localName.equalsIgnoreCase("long"))
			longitude = currentValue;
		/** available bikes**/
		else if (localName.equalsIgnoreCase("nbBikes"))
			available = currentValue;
		/** empty dock**/
		else if (localName.equalsIgnoreCase("nbEmptyDocks"))
			dock = currentValue;
	}


	@Override
	public void characters(char[] ch,int start, int length) throws SAXException {
		// Every text chunk after a start tag is joined, as the parser may split one text. Text
		// after an end tag is ignored.
		if (currentElement) {
			currentValue += new String(ch, start, length);
		}
	}

}
