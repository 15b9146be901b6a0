package com.elvatix.communauto;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one Communauto per Station element of the station list feed.
 *
 * Feed form (the service decodes the whole body as ISO-8859-1, so the server must send the
 * names in ISO-8859-1 bytes):
 * <pre>
 * &lt;?xml version="1.0" encoding="ISO-8859-1"?&gt;
 * &lt;Stations&gt;
 * 	&lt;Station StationID="12" Latitude="45.5240" Longitude="-73.5810"&gt;Metro Mont-Royal (Rivard)&lt;/Station&gt;
 * 	...
 * &lt;/Stations&gt;
 * </pre>
 * The Station element is matched ignoring case; the root's name is not checked. The
 * station name is the element's text, trimmed. Latitude and Longitude are decimal degrees. A
 * Station without a numeric Latitude or Longitude throws out of the parse, which ends the whole
 * parse (the service then keeps its previous list), as with the Bixi feed.
 */
public class CommunautoXMLHandler extends DefaultHandler {

	//===========================================================
	// Fields
	//===========================================================

	/** True between a Station start tag and its end tag. */
	boolean inStation = false;
	StringBuilder currentValue = new StringBuilder();

	String id, latitude, longitude;


	//===========================================================
	// Getter & Setter
	//===========================================================

	public ArrayList<Communauto> getSitesList() {
		return sitesList;
	}

	public void setSitesList(ArrayList<Communauto> sList) {
		this.sitesList = sList;
	}

	public ArrayList<Communauto> sitesList = new ArrayList<Communauto>();

	//===========================================================
	// Methods
	//===========================================================

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase("Station")) {
			inStation = true;
			currentValue.setLength(0);
			id = attributes.getValue("StationID");
			latitude = attributes.getValue("Latitude");
			longitude = attributes.getValue("Longitude");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equalsIgnoreCase("Station")) {
			inStation = false;
			// The Communauto constructor parses the coordinates.
			sitesList.add(new Communauto(id, currentValue.toString().trim(), latitude, longitude));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may hand the text over in several pieces.
		if (inStation) {
			currentValue.append(ch, start, length);
		}
	}
}
