/*
 * Handles a flow-type structured element purely through the inherited structured-element handling;
 * reading and writing each forward to the superclass and add no tags of their own.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

/**
 * FlowElementXML for a FlowFlowElement.
 */

public class FlowFlowElementXML extends StructuredFlowElementXML{

    public FlowFlowElementXML() {
    }

    /**
     * Tags for this element type would go after the super call, keeping the superclass's content
     * first, as the other element serializers here do.
     */
    public void readFlowElement(MessageFlowXML xmlReader,  Element elm, FlowElement flowElement, ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
    }

    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
    }
        
}
