package com.elvatix.stmconversion;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the Conversion.xml asset: one Item per service whose name and number change.
 * <pre>
 * &lt;Conversion&gt;
 * 	&lt;Item&gt;
 * 		&lt;CurrentName&gt;Express Sherbrooke&lt;/CurrentName&gt;
 * 		&lt;CurrentNumber&gt;24E&lt;/CurrentNumber&gt;
 * 		&lt;NewName&gt;Sherbrooke Express&lt;/NewName&gt;
 * 		&lt;NewNumber&gt;424&lt;/NewNumber&gt;
 * 	&lt;/Item&gt;
 * 	...
 * &lt;/Conversion&gt;
 * </pre>
 * Tag names are matched ignoring case and the root's name is not checked. Texts are trimmed; a
 * missing child gives an empty string. conversionMap maps CurrentNumber to the item and
 * reverseConversionMap maps NewNumber back to CurrentNumber; a later Item with the same key
 * replaces an earlier one.
 */
public class STMConversionXMLHandler extends DefaultHandler {

	public HashMap<String, ItemConverted> conversionMap = new HashMap<String, ItemConverted>();
	public HashMap<String, String> reverseConversionMap = new HashMap<String, String>();

	private final StringBuilder currentValue = new StringBuilder();
	private String currentName, currentNumber, newName, newNumber;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentValue.setLength(0);
		if (localName.equalsIgnoreCase("Item")) {
			currentName = "";
			currentNumber = "";
			newName = "";
			newNumber = "";
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = currentValue.toString().trim();
		if (localName.equalsIgnoreCase("Item")) {
			conversionMap.put(currentNumber, new ItemConverted(currentName, currentNumber, newName, newNumber));
			reverseConversionMap.put(newNumber, currentNumber);
		} else if (localName.equalsIgnoreCase("CurrentName")) {
			currentName = value;
		} else if (localName.equalsIgnoreCase("CurrentNumber")) {
			currentNumber = value;
		} else if (localName.equalsIgnoreCase("NewName")) {
			newName = value;
		} else if (localName.equalsIgnoreCase("NewNumber")) {
			newNumber = value;
		}
		currentValue.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		currentValue.append(ch, start, length);
	}
}
