/*
 * Parses by letting a SAX parser stream the input into a POJOParser built for the target class,
 * then returns the root object that parser assembled; serializing hands the instance to a
 * POJOSerializer.
 */
package com.ixnodor.license.lg.rest;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads and writes the XML of the licence server's messages through POJOParser and
 * POJOSerializer, where JAXB is not available.
 */
class VolanteXMLConverter {

	static Object parse(InputStream inputStream, Class<?> targetClass) throws IOException {
		POJOParser parser = new POJOParser(targetClass);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(inputStream, parser);
		} catch (ParserConfigurationException | SAXException e) {
			// Setup and SAX errors are both rethrown as IOException, so callers handle one checked
			// type.
			throw new IOException("Unable to parse the response: " + e.getMessage(), e);
		}
		return parser.getRootInstance();
	}

	static String serialize(Object instance) {
		return new POJOSerializer(instance).serialize();
	}
}
