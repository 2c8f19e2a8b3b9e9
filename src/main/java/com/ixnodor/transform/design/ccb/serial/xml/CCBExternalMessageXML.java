/*
 * Serializes CCB external messages, using CCBFieldsFormatXML for the fields format so that its CCB
 * settings are read and written as well.
 */
package com.ixnodor.transform.design.ccb.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.universal.serial.xml.UniversalExternalMessageXML;

public class CCBExternalMessageXML  extends UniversalExternalMessageXML{
    protected DesignElementXML getFieldFormatXML() {
        return new CCBFieldsFormatXML();
    }
}
