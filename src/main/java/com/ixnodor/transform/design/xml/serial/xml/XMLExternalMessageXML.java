/*
 * Serializes an XML external message, using "XML" as its alias root tag. It accepts only
 * "XMLMessageFormat" as the real root tag and reads the fields section with XMLFieldsFormatXML.
 */
package com.ixnodor.transform.design.xml.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.ExternalMessageXML;

public class XMLExternalMessageXML extends ExternalMessageXML {

    public static final String XML_EXTERNAL_FORMAT_TAG = "XML";

    public XMLExternalMessageXML() {
    }

    public String getAliasRootTag() {
        return XML_EXTERNAL_FORMAT_TAG;
    }

    /**
     * Accepts only an exact, case-sensitive match, which is the same text as
     * XMLMessageFormatXML.XML_MESSAGE_FORMAT.
     */
    protected boolean isRootTagAcceptable(String rootTag) {
        return rootTag.equals("XMLMessageFormat");
    }

    /**
     * Returns a new serializer on every call.
     */
    protected DesignElementXML getFieldFormatXML() {
        return new XMLFieldsFormatXML();
    }


}
