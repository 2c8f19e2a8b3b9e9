/*
 * Adds two boolean flags to what MapFlowElementXML reads and writes for a map-exception element:
 * source-to-destination, and an append-to-destination flag stored under the tag
 * cascade-exceptions, the same tag name InvokeMessageFlowFlowElementXML uses for its own flag.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MapExceptionFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

/**
 * Xml read: Reads the MapExceptionFlowElement parameters from xml file.<br>
 * Xml write: Writes the MapExceptionFlowElement parameters to xml file.
 */
public class MapExceptionFlowElementXML extends MapFlowElementXML{

    public static final String SRC_TO_DEST = "source-to-destination";

    public void readFlowElement(MessageFlowXML xmlReader,  Element elm, FlowElement flowElement, ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        MapExceptionFlowElement transformFlowElm = (MapExceptionFlowElement) flowElement;
        // The defaults differ: an absent source-to-destination tag reads as true, while an absent
        // cascade-exceptions tag reads as false.
        transformFlowElm.setSourceToDestination(MessageFlowXML.getSingleChildElementBooleanValue(elm, SRC_TO_DEST, true));
        transformFlowElm.setAppendToDestination(MessageFlowXML.getSingleChildElementBooleanValue(elm, "cascade-exceptions", false));
    }

    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        MapExceptionFlowElement transformFlowElm = (MapExceptionFlowElement) flowElement;
        // Both flags are always written, so a saved element never depends on the read defaults.
        toWrite.append(xmlWriter.tagValue(SRC_TO_DEST, transformFlowElm.isSourceToDestination()));
        toWrite.append(xmlWriter.tagValue("cascade-exceptions", transformFlowElm.isAppendToDestination()));
    }
}
