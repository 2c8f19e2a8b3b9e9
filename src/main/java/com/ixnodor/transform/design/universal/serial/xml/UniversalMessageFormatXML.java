/*
 * Reads universal message format files, accepting both the UniversalMessageFormat and
 * EDIMessageFormat root tags and either a Universalfields or an EDIfields child. A full read finds
 * the fields element and hands it to a fresh UniversalFieldsFormatXML. readFormatInfo instead uses
 * a nested reader, built lazily, that scans only up to the fields element and yields
 * UniversalFormatInfo objects. It returns null on any failure.
 */
package com.ixnodor.transform.design.universal.serial.xml;

import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.MessageFormatXML;
import com.ixnodor.transform.design.universal.UniversalFormatInfo;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class UniversalMessageFormatXML extends MessageFormatXML {

    public final static String UNIVERSAL_MESSAGE_FORMAT = "UniversalMessageFormat";

    public final static String EDIMESSAGE_FORMAT = "EDIMessageFormat";

    
    public UniversalMessageFormatXML() {
        super();
    }
    
    public String getRootTag() {
        return UNIVERSAL_MESSAGE_FORMAT;
    }

    // Accept universal and EDI root tags
    protected boolean isRootTagAcceptable(String tagName) {
    	return (tagName.equals(UNIVERSAL_MESSAGE_FORMAT) || (tagName.equals(EDIMESSAGE_FORMAT)));
    }

    protected void readFieldsFormat(Element nd, MessageFormat messageFormat, SerializationContext cxt)
    					throws SerialException {
    	FieldsFormat fieldsFormat = messageFormat.getFieldsFormat();
    	
    	// Universalfields is tried first. EDIfields is used only when it is missing, and the
    	// message is then marked with the EDI standard so it records which layout it was read
    	// from.
    	Element fldsElm = getSingleChildElement(nd, getFieldsTag());
    	if (fldsElm == null) {
            fldsElm = getSingleChildElement(nd, "EDIfields");
            messageFormat.setStandard("EDI");
    	}
    	
    	DesignElementXML ffxml = createFieldsFormatXML();
    	ffxml.read(fieldsFormat, fldsElm, cxt);
    }
    
    protected DesignElementXML createFieldsFormatXML() {
        return new UniversalFieldsFormatXML();
    }

    protected String getFieldsTag() {
        return "Universalfields";
    }

    /**
     * Built on the first readFormatInfo call and reused by later ones.
     */
    UniversalFormatFileReader universalFormatFileReader;

    public static class UniversalFormatFileReader extends MessageFormatXML.FormatFileReader {

        public UniversalFormatFileReader() throws SAXException, ParserConfigurationException {
        }
        
        protected boolean isRootTag(String elementName) {
            return (elementName.equals(getRootTag()) || elementName.equals(EDIMESSAGE_FORMAT));
        }
    
        /**
         * Also stops at the EDIfields element, so files with the EDI layout end their scan at
         * their fields element too.
         */
        protected boolean isStopTag(String elementName) {
            return (elementName.equals(getStopTag()) || 
                    elementName.equals("EDIfields"));
        }

        protected String getFieldsTag() {
            return "Universalfields";
        }

        protected String getRootTag() {
            //hard coded
            String tag = UNIVERSAL_MESSAGE_FORMAT;
            return tag;
        }

        /**
         * Produces UniversalFormatInfo, the type that readFormatInfo casts its result to.
         */
        protected MessageFormatInfo createFormatInfoImpl(String formatName, String version, String detailedName, String category, String description) {
            MessageFormatInfo formatInfo = new UniversalFormatInfo(formatName, version, detailedName, category, description);
            return formatInfo;
        }
    }
    
    /**
     * @param formatFile
     * @return the format info, or null if the file could not be read
     */
    public MessageFormatInfo readFormatInfo(File formatFile) {
        MessageFormatInfo formatInfo = null;

        try {
            if (universalFormatFileReader == null) {
                universalFormatFileReader = new UniversalFormatFileReader();
            }
            formatInfo = universalFormatFileReader.readFile(formatFile);
            // A result of any other type raises a ClassCastException, which the catch below turns
            // into null.
            return (UniversalFormatInfo) formatInfo;
        } 
        catch (Exception e) {
            // Any failure, including building the reader, is logged with the file path and
            // reported to the caller as null.
            log.warn("Error reading format file " + formatFile.getPath(), e);
            return null;
        }
    }
    
}
