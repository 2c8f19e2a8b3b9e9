/*
 * Supplies the root tag and the fields-format serializer for an ASCII fixed input format, filling
 * the two hooks that the inherited input-format serializer defines.
 */
package com.ixnodor.transform.design.asciifixed.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.InputFormatXML;

public class ASCIIFixedInputFormatXML extends InputFormatXML {

    public static final String ASCII_FIXED_INPUT_FORMAT_TAG = "ASCIIFixedinputformat";

    public String getRootTag() {
        return ASCII_FIXED_INPUT_FORMAT_TAG;
    }

    protected DesignElementXML getFieldFormatXML() {
        return new ASCIIFixedFieldsFormatXML();
    }
}
