/*
 * Start and end callbacks for elements matched by a wildcard, each passed the element's qualified
 * name and a text string.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.util.xml.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface AnyHandler
{
	public void startAnyElement(QName qName, String chars, Attributes attributes) throws SAXException;
	public boolean endAnyElement(QName qName,String chars) throws SAXException;

}
