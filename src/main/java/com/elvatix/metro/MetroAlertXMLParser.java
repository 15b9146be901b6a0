/*
 * SAX handler that turns each Ligne row of the alert feed into a MetroAlert and hands it to the
 * listener when the row closes. The NoLigne, msgFrancais and msgAnglais children restart the text
 * buffer at their start tag and copy it into the current alert at their end tag. The listener must
 * be set before parsing. Closing Root drops the current alert.
 */
package com.elvatix.metro;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MetroAlertXMLParser extends DefaultHandler {
 
  private final String kName_row = "Ligne";

  private final String kName_line = "NoLigne";
  
  private final String kName_msgfr = "msgFrancais";
  
  private final String kName_msgen = "msgAnglais";
  
  private final String kName_root = "Root";
  
  private MetroAlertManager.MetroAlertListener listener;
 
  /**
   * True from a start tag until the next end tag; characters() appends only while it is set.
   */
  boolean currentElement = false;

  boolean storingCharacters = false;
  
  private MetroAlert currentAlert = null;
 
  String currentString = null;
 
  public void setMetroAlertListener(MetroAlertManager.MetroAlertListener maListener) {
    this.listener = maListener;
  }
 
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    currentElement = true;
 
    // Each row gets a fresh MetroAlert, so no field or alert flag carries over between rows.
    if (localName.equals(kName_row)) {
      currentAlert = new MetroAlert();
      currentString = "";
      storingCharacters = true;
    }
    else if (localName.equals(kName_line)) {
      currentString = "";
      storingCharacters = true;
    }
    else if (localName.equals(kName_msgfr)) {
      currentString = "";
      storingCharacters = true;
    }
    else if(localName.equals(kName_msgen)){
    	currentString = "";
        storingCharacters = true;
    }
    else if(localName.equals(kName_root)){
    	currentString = "";
        storingCharacters = true;
    }
  }
 
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
	currentElement = false;
	
	if (localName.equals(kName_row)) {
		// The key is the raw NoLigne text, not trimmed; a row without NoLigne is passed with the
		// empty id that MetroAlert starts with.
		listener.onMetroAlertCreated(currentAlert.getMetroLineId(), currentAlert);
	}
	else if (localName.equals(kName_line)) {
		currentAlert.setMetroLineId(currentString);
	}
	else if (localName.equals(kName_msgfr)) {
		// Storing the message may raise the alert flag, depending on whether the text is a
		// normal-service wording.
		currentAlert.setMessageFr(currentString);
	}
	else if(localName.equals(kName_msgen)){
		currentAlert.setMessageEn(currentString);
	}
	else if(localName.equals(kName_root)){
		currentAlert = null;
	}
	
	storingCharacters = false;
  }
 
  /**
   * Joins every chunk of text after a start tag, as the parser may split one text. Text after an
   * end tag is ignored.
   */
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    if (currentElement){
      currentString += new String(ch, start, length);
    }
  }

}
