/*
 * Serializes an XML output format under the root tag "xmloutputformat", delegating the fields
 * section to XMLFieldsFormatXML.
 */
package com.ixnodor.transform.design.xml.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.OutputFormatXML;

public class XMLOutputFormatXML extends OutputFormatXML {

    public static final String XML_OUTPUT_FORMAT_TAG = "xmloutputformat";

    public XMLOutputFormatXML() {
    }

    public String getRootTag() {
        return XML_OUTPUT_FORMAT_TAG;
    }

     /**
      * Returns a new serializer on every call, matching the input format class.
      */
     protected DesignElementXML getFieldFormatXML() {
        return new XMLFieldsFormatXML();
    }

}
