/*
 * Adds a serializerId child for phased serialize elements, written and read after the data handled
 * by MessageFlowElementXML.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.PhasedSerializeFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class PhasedSerializeFlowElementXML 
		extends MessageFlowElementXML {
	
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		
		PhasedSerializeFlowElement messageFlowElement = 
				(PhasedSerializeFlowElement) flowElement;
		
        String id = MessageFlowXML.getSingleChildElementValue(elm, "serializerId");
        // The value is stored as read, with no check, so an absent element leaves whatever
        // getSingleChildElementValue returns for a missing child.
        messageFlowElement.setSerializerId(id);
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, 
			StringBuffer toWrite, SerializationContext cxt) throws SerialException {
		
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		
		PhasedSerializeFlowElement messageFlowElement = 
				(PhasedSerializeFlowElement) flowElement;

		// Uses tagValueIgnoreEmpty rather than the plain tagValue the other writers here use.
		toWrite.append(xmlWriter.tagValueIgnoreEmpty("serializerId", 
				messageFlowElement.getSerializerId()));
	}

}
