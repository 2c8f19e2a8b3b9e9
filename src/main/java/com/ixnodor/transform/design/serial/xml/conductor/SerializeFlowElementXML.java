/*
 * Adds an append-output flag to the data handled by MessageFlowElementXML for serialize flow
 * elements. The flag is read with a default of false and written only when true, so a missing
 * element and false mean the same.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.SerializeFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class SerializeFlowElementXML 
		extends MessageFlowElementXML {
	
    public static final String APPEND_OUTPUT = "append-output";
	
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		SerializeFlowElement messageFlowElement = (SerializeFlowElement) flowElement;
		
        // The third argument is the default used when append-output is absent.
        boolean append = MessageFlowXML.getSingleChildElementBooleanValue(elm, APPEND_OUTPUT, false);
        messageFlowElement.setAppendOutput(append);
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		SerializeFlowElement messageFlowElement = 
									(SerializeFlowElement) flowElement;
		// Skipping the false case keeps the default out of the output: true writes append-output
		// with true, while false writes nothing.
		if (messageFlowElement.isAppendOutput()) {
		    toWrite.append(xmlWriter.tagValue(APPEND_OUTPUT, messageFlowElement.isAppendOutput()));
		}
	}

}
