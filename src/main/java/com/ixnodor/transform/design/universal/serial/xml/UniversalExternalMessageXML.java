package com.ixnodor.transform.design.universal.serial.xml;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.ExternalMessageXML;

import org.w3c.dom.Element;

/** 
 * XML persistor for universal external messages.
 * 
 * Accepts both universal and EDI message format root tags.
 */
public class UniversalExternalMessageXML extends ExternalMessageXML {

    /** Alias root tag for the universal format */
    private static final String UNIVERSAL_EXTERNAL_FORMAT_TAG = "UniversalFormat";
    
    /** Root tag name of the XML */
    public final static String UNIVERSAL_MESSAGE_FORMAT = "UniversalMessageFormat";
    
    /** non public constants */
    final static String EDIMESSAGE_FORMAT = "EDIMessageFormat";

    public UniversalExternalMessageXML() {
        super();
    }

    /**
     * This is the alias root tag. It differs from the main tag, UNIVERSAL_MESSAGE_FORMAT.
     */
    public String getAliasRootTag() {
        return UNIVERSAL_EXTERNAL_FORMAT_TAG;
    }
    
    // Accept universal and EDI root tags
    protected boolean isRootTagAcceptable(String tagName) {
        // EDI-rooted files load through this persistor as well. A null tagName throws
        // NullPointerException.
        return (tagName.equals(UNIVERSAL_MESSAGE_FORMAT) || (tagName.equals(EDIMESSAGE_FORMAT)));
    }

    
    protected DesignElementXML getFieldFormatXML() {
        return new UniversalFieldsFormatXML();
    }
    
    // falls back to the EDI fields tag when the universal fields tag is absent
    protected void readFieldsFormat(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
        ExternalMessage inputFormat = (ExternalMessage)  elm;
        DesignElementXML ffxml = getFieldFormatXML();
        FieldsFormat inputFieldsFormat = inputFormat.getFieldsFormat();
        
        // The universal fields tag is tried first, and "EDIfields" only when it is absent.
        Element fldsElm = getSingleChildElement(nd, ffxml.getRootTag());
        if (fldsElm == null)
            fldsElm = getSingleChildElement(nd, "EDIfields");
        
        // checkExistence is given the universal tag name even when the "EDIfields" fallback was
        // also tried.
        checkExistence(fldsElm, ffxml.getRootTag());
        ffxml.read(inputFieldsFormat, fldsElm, cxt);
    }

}
