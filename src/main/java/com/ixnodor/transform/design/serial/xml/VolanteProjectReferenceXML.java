/*
 * Declares a DesignElementXML subclass whose only change is a null root tag; everything else is
 * inherited.
 */
package com.ixnodor.transform.design.serial.xml;

public class VolanteProjectReferenceXML extends DesignElementXML {
    public String getRootTag() {
        return null;
    }

}
