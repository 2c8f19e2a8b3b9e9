/*
 * Forwards wildcard element events to a SAX ContentHandler, wrapping each outermost element in its
 * own startDocument/endDocument pair. The handler is obtained by giving the raw message's reader a
 * content handler. That reader parses nothing and only stores the handler in this object's field.
 * setContentHandler must therefore be called on a reader from getRawMessage before the first
 * startAnyElement.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.xml.dom.XMLConverterRawMessage;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.QName;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

public class AnyHandlerMessageImpl implements AnyHandler
{
	/**
	 * Nesting depth of forwarded elements; 0 means no document is open.
	 */
	int elements=0;
	/**
	 * Receives every forwarded event; it is set only through setContentHandler on a reader from
	 * the raw message.
	 */
	private ContentHandler handler;
	private final XMLConverterRawMessage rawMessage;
	public AnyHandlerMessageImpl()
	{
		// Its reader produces no events of its own. Both parse methods return without doing
		// anything, so the events come only from this class's start and end calls.
		rawMessage = new XMLConverterRawMessage()
		{
			public XMLReader getXMLReader() {
				return new XMLReader() {
					public void parse(String systemId) throws IOException,
							SAXException {
				}

				public boolean getFeature(String name)
						throws SAXNotRecognizedException,
						SAXNotSupportedException {
					return false;
				}

				public void setFeature(String name, boolean value)
						throws SAXNotRecognizedException,
						SAXNotSupportedException {
				}

				// Returns null even after a handler is set; the handler is held only in the outer
				// field.
				public ContentHandler getContentHandler() {
					return null;
				}

				// Every reader returned by getXMLReader writes this one field, so the latest call
				// wins.
				public void setContentHandler(ContentHandler _handler) {
				    handler = _handler;
				}

				public DTDHandler getDTDHandler() {
					return null;
				}

				public void setDTDHandler(DTDHandler handler) {
				}

				public EntityResolver getEntityResolver() {
					return null;
				}

				public void setEntityResolver(EntityResolver resolver) {
				}

				public org.xml.sax.ErrorHandler getErrorHandler() {
					return null;
				}

				public void setErrorHandler(org.xml.sax.ErrorHandler handler) {
				}

				public void parse(InputSource input) throws IOException,
						SAXException {
				}

				public Object getProperty(String name)
						throws SAXNotRecognizedException,
						SAXNotSupportedException {
					return null;
				}

				public void setProperty(String name, Object value)
						throws SAXNotRecognizedException,
						SAXNotSupportedException {
				}
			};
		}

		// This message has no object form.
		public Object getAsObject() throws TransformException {
			return null;
		}

	};
	}

	/**
	 * The message whose reader takes the content handler that the any elements are forwarded to.
	 */
	public XMLConverterRawMessage getRawMessage()
	{
		return rawMessage;
	}

	public void startAnyElement(QName qName, String value, Attributes attributes) throws SAXException
	{
		// Depth 0 means a new outermost element, so a new document is opened, including again
		// after an earlier one was closed.
		if(elements==0)
		{
			handler.startDocument();
		}
		elements++;
		// Text before the start tag goes out as characters ahead of it; empty text is skipped.
		if(StringUtils.isNotEmpty(value))
		{
			handler.characters(value.toCharArray(), 0, value.length());
		}
		// Attributes are handed over as received.
		handler.startElement(qName.getNamespaceURI(), qName.getLocalPart(), qualifiedName(qName), attributes);
	}

	private static String qualifiedName(QName qName)
	{
		String prefix = qName.getPrefix();
		// Builds the SAX qualified name, e.g. prefix x and local part item give x:item; without a
		// prefix only the local part is used.
		return StringUtils.isNotEmpty(prefix) ? prefix + ":" + qName.getLocalPart() : qName.getLocalPart();
	}

	/**
	 * The trailing text argument is not forwarded; only the end tag is sent.
	 */
	public boolean endAnyElement(QName qName, String value) throws SAXException
	{
		handler.endElement(qName.getNamespaceURI(), qName.getLocalPart(), qualifiedName(qName));
		elements--;
		// Closing the outermost element ends the document, and the method then returns false.
		if(elements ==0)
		{
			handler.endDocument();
		}
		return (elements > 0);
	}

	/**
	 * Filter whose parse passes the input straight to the parent reader.
	 */
	class XMLFragmentReader extends XMLFilterImpl
	{
		XMLFragmentReader(XMLReader parent)
		{
			super(parent);
		}

		public void parse(InputSource systemId) throws SAXException, IOException
		{
			
		    super.parse(systemId);
		}
	}
}
