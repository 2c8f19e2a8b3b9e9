/*
 * Adapts the inherited input-format XML handling to the universal format: the root element is
 * UniversalInputFormat, and each call creates a new UniversalFieldsFormatXML for the field list.
 */
package com.ixnodor.transform.design.universal.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.InputFormatXML;

public class UniversalInputFormatXML extends InputFormatXML {

    private static final String UNIVERSAL_INPUT_FORMAT_TAG = "UniversalInputFormat";

    public String getRootTag() {
        return UNIVERSAL_INPUT_FORMAT_TAG;
    }

    protected DesignElementXML getFieldFormatXML() {
        return new UniversalFieldsFormatXML();
    }
}
