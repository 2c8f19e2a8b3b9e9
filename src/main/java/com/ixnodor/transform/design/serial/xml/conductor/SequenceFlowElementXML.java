/*
 * Serializes sequence flow elements, which have no data of their own; both overrides only call
 * StructuredFlowElementXML.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class SequenceFlowElementXML extends StructuredFlowElementXML {

    @Override
    public void readFlowElement(MessageFlowXML xmlReader, Element elm,
            FlowElement flowElement, ProcessMessageFlowModel model,
            SerializationContext cxt) throws SerialException {
        // Reading is the inherited structured read, unchanged.
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
    }

    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter,
            FlowElement flowElement, StringBuffer toWrite,
            SerializationContext cxt) throws SerialException {
        // Likewise, writing adds nothing after the inherited structured write.
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
    }

}
