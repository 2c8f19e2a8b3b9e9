/*
 * Names the root alias tag for ASCII fixed formats and supplies their fields-format XML handler to
 * the shared external message XML code.
 */
package com.ixnodor.transform.design.asciifixed.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.ExternalMessageXML;

public class ASCIIFixedExternalMessageXML extends ExternalMessageXML {
    public static final String ASCII_FIXED_EXTERNAL_FORMAT_TAG = "ASCIIFixedFormat";

    public String getAliasRootTag() {
        return ASCII_FIXED_EXTERNAL_FORMAT_TAG;
    }

    protected DesignElementXML getFieldFormatXML() {
        // A new handler is created on each call.
        return new ASCIIFixedFieldsFormatXML();
    }

}
