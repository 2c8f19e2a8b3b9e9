/*
 * Maps a SWIFT message format to XML under a SwiftMessageFormat root, with its fields under
 * SwiftFields. It reads format files through a nested reader that builds SwiftFormatInfo objects,
 * and both classes use the same root and fields tags.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.MessageFormatXML;
import com.ixnodor.transform.design.swift.SwiftFormatInfo;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SwiftMessageFormatXML extends MessageFormatXML {

    public static final String SWIFT_MESSAGE_FORMAT = "SwiftMessageFormat";

    SwiftFormatFileReader reader;


    public SwiftMessageFormatXML () {
    }


    public String getRootTag() {
        return SWIFT_MESSAGE_FORMAT;
    }


    protected DesignElementXML createFieldsFormatXML() {
        SwiftFieldsFormatXML xml = new SwiftFieldsFormatXML();
        // Read options are turned off on the field-format handler before it is returned.
        xml.setReadOptions(false);
        return xml;
    }


    protected String getFieldsTag() {
        return "SwiftFields";
    }


    public SwiftFormatInfo readFormatInfo(File formatFile) {
        try {
            // The reader is created on first use and reused for later files; its constructor can
            // throw, and the catch below handles that too.
            if (reader == null) {
                reader = new SwiftFormatFileReader();
            }

            // The cast holds because the nested reader's createFormatInfoImpl builds
            // SwiftFormatInfo.
            SwiftFormatInfo info = (SwiftFormatInfo) reader.readFile(formatFile);
            return info;
        }
        catch (Exception e) {
            log.warn("Error reading format file " + formatFile, e);
        }
        // Any failure, including creating the reader, logs a warning and returns null, so callers
        // must check for null.
        return null;
    }


    
    public static class SwiftFormatFileReader extends FormatFileReader {

	public SwiftFormatFileReader() throws SAXException, ParserConfigurationException {
	    super();
	}

        protected String getFieldsTag() {
            return "SwiftFields";
        }


        protected String getRootTag() {
            return SWIFT_MESSAGE_FORMAT;
        }


        protected MessageFormatInfo createFormatInfoImpl (String formatName, String version, 
        	String detailedName, String category, String description) {
            return new SwiftFormatInfo (formatName, version, detailedName, category, description);
        }

    }

}
