/*
 * Supplies the root tag and the fields-format serializer for an ASCII fixed output format, filling
 * the two hooks that the inherited output-format serializer defines.
 */
package com.ixnodor.transform.design.asciifixed.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.OutputFormatXML;

public class ASCIIFixedOutputFormatXML extends OutputFormatXML {

    public static final String ASCII_FIXED_OUTPUT_FORMAT_TAG = "ASCIIFixedoutputformat";

    public String getRootTag() {
        return ASCII_FIXED_OUTPUT_FORMAT_TAG;
    }

    protected DesignElementXML getFieldFormatXML() {
        return new ASCIIFixedFieldsFormatXML();
    }
}
