/*
 * Extends the raw message base so each concrete subclass must supply its own SAX XMLReader.
 */
package com.ixnodor.transform.runtime.xml.dom;

import com.ixnodor.transform.runtime.AbstractRawMessage;

import org.xml.sax.XMLReader;

public abstract class XMLConverterRawMessage extends AbstractRawMessage {
	
	public XMLConverterRawMessage() {
		
	}
	public abstract XMLReader getXMLReader();

}
