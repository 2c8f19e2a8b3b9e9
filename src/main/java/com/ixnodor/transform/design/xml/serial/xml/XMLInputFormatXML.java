/*
 * Serializes an XML input format under the root tag "xmlinputformat", delegating the fields
 * section to a new XMLFieldsFormatXML.
 */
package com.ixnodor.transform.design.xml.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.InputFormatXML;

public class XMLInputFormatXML extends InputFormatXML {

    public static final String XML_INPUT_FORMAT_TAG="xmlinputformat";

    public XMLInputFormatXML() {
    }

    public String getRootTag() {
        return XML_INPUT_FORMAT_TAG;
    }

     /**
      * Returns a new serializer on every call, as the output and external-message classes also do.
      */
     protected DesignElementXML getFieldFormatXML() {
        return new XMLFieldsFormatXML();
    }
}
