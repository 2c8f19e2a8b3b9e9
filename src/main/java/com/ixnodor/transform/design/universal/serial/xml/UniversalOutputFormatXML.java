/*
 * Adapts the inherited output-format XML handling to the universal format: the root element is
 * UniversalOutputFormat, and each call creates a new UniversalFieldsFormatXML for the field list.
 */
package com.ixnodor.transform.design.universal.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.OutputFormatXML;

public class UniversalOutputFormatXML extends OutputFormatXML {

    private static final String UNIVERSAL_OUTPUT_FORMAT_TAG = "UniversalOutputFormat";

    public String getRootTag() {
        return UNIVERSAL_OUTPUT_FORMAT_TAG;
    }

    protected DesignElementXML getFieldFormatXML() {
        return new UniversalFieldsFormatXML();
    }
}
