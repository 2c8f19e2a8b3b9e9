/*
 * The write side adds the excluded and private flags and a properties block to the output buffer.
 * The read side sets them on the element again through StandAloneElementHelper.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.StandAloneElementHelper;
import org.w3c.dom.Element;

import java.util.Properties;

/**
 * Reads and writes the attributes that a stand-alone element carries besides its content: the
 * excluded and private flags and its additional properties. Each is written only when set.
 */
public class DesignElementAttributesXML {
    public static final String EXCLUDED_TAG = "excluded";
    public static final String PRIVATE_TAG = "private";

    public static void writeElementAttributes(DesignElementXML xml, IDesignElement elm, StringBuffer toRet) {
        // A false flag writes no tag at all.
        if (StandAloneElementHelper.isElementExcluded(elm)) {
            toRet.append(xml.tagValue(EXCLUDED_TAG, true));
        }
        if (StandAloneElementHelper.isElementPrivate(elm)) {
            toRet.append(xml.tagValue(PRIVATE_TAG, true));
        }
        Properties props = StandAloneElementHelper.getElementAdditionalProperties(elm);
        // Null or empty properties write no container tag.
        if (props != null && !props.isEmpty()) {
            toRet.append(xml.startTag(DesignElementXML.DESIGN_ELEMENT_ADDITIONAL_PROPERTIES_TAG));
            xml.writeProperties(toRet, props);
            toRet.append(xml.endTag(DesignElementXML.DESIGN_ELEMENT_ADDITIONAL_PROPERTIES_TAG));
        }
    }

    public static void readElementAttributes(DesignElementXML xml, IDesignElement elm, Element nd) {
        // Reading only ever turns a flag on, so an element that is already excluded or private
        // stays so when the tag is absent.
        if (DesignElementXML.getSingleChildElementBooleanValue(nd, EXCLUDED_TAG, false)) {
            StandAloneElementHelper.setExcluded(elm, true);
        }
        if (DesignElementXML.getSingleChildElementBooleanValue(nd, PRIVATE_TAG, false)) {
            StandAloneElementHelper.setPrivate(elm, true);
        }
        Element propsElm = DesignElementXML.getSingleChildElement(nd,
                DesignElementXML.DESIGN_ELEMENT_ADDITIONAL_PROPERTIES_TAG);
        if (propsElm != null) {
            // Properties are read into a fresh Properties object, then copied to the element one
            // name at a time. Properties the element already holds but the file lacks are not
            // removed here.
            Properties props = new Properties();
            DesignElementXML.readProperties(propsElm, props);
            for (String name : props.stringPropertyNames()) {
                StandAloneElementHelper.setElementAdditionalProperty(elm, name, props.getProperty(name));
            }
        }
    }
}
