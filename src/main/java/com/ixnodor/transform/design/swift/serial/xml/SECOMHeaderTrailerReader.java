/*
 * Reads both header and trailer definitions from the bundled SECOM config. `readHeaderTrailer`
 * delegates to `readSECOMHeaderTrailer`, which parses the resource once. It passes the header
 * child to the inherited section-building `readHeader` and the trailer child to the flat-field
 * `readTrailer`.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.SwiftException;

import java.io.InputStream;

import org.w3c.dom.Element;

public class SECOMHeaderTrailerReader extends HeaderTrailerReader {

	private static String SECOM_HEADER_FILE = "secom.xml";
	
	public void readHeaderTrailer(DataFormat header, DataFormat trailer, SerializationContext cxt) throws SwiftException {
		
		readSECOMHeaderTrailer(header, trailer, cxt);
	}

	public void readSECOMHeaderTrailer(DataFormat header, DataFormat trailer, SerializationContext cxt) throws SwiftException {
		
		InputStream configStream = getConfigAsStream(SECOM_HEADER_FILE);
		Element elm = getRootElement(configStream);
		Element headerElement = getSingleChildElement(elm, HEADER_TAG);
		readHeader(headerElement, header, cxt);

		// Reuses the same parsed root, so the file is read only once.
		Element trailerElement = getSingleChildElement(elm, TRAILER_TAG);
		readTrailer(trailerElement, trailer, cxt);
	
		
	}
	
}
