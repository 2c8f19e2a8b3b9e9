/*
 * Loads header field definitions from the bundled custom config file into the header format,
 * leaving the trailer untouched. `readHeaderTrailer` delegates to `readCustomHeaderTrailer`, which
 * opens the resource, parses its root and takes the single header child. The overridden
 * `readHeader` then turns that child's field list into flat fields.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.SwiftException;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Header trailer writer and reader access the static
 * xml configuration files.
 * 
 * they add or remove fields from the header trailer
 * of the fields format that are read or written.
 *
 */

public class CustomHeaderTrailerReader extends HeaderTrailerReader {

	private static String CUSTOM_HEADER_FILE = "swiftcustom.xml";
	
	public void readHeaderTrailer(DataFormat header, DataFormat trailer, SerializationContext cxt) throws SwiftException {
		
		readCustomHeaderTrailer(header, trailer, cxt);
	}

	public void readCustomHeaderTrailer(DataFormat header, DataFormat trailer, SerializationContext cxt) throws SwiftException {
		
		InputStream configStream = getConfigAsStream(CUSTOM_HEADER_FILE);
		Element elm = getRootElement(configStream);
		Element headerElement = getSingleChildElement(elm, HEADER_TAG);
		readHeader(headerElement, header, cxt);
	}
	
	/**
	 * Unlike the base version, which builds a section for each field element, this turns every
	 * field straight into a tagged or fixed-length field through `readFieldInfo`.
	 */
	@Override
	public void readHeader(Element headerElement, DataFormat header, SerializationContext cxt) {
		Element fieldsElm = getSingleChildElement(headerElement, FIELDS_TAG);
		if (fieldsElm != null){
			NodeList headerList = getChildElementsByTagName(fieldsElm, FIELD_TAG);
			readFieldInfo(header, headerList, cxt);
		}
	}

	/**
	 * Empty override: this reader never reads trailer elements.
	 */
	public void readTrailer(Element trailerElement, DataFormat trailer, SerializationContext cxt) {
		
		
	}
	
}
