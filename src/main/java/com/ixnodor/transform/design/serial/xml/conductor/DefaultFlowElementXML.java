/*
 * Handles flow element types that have no fields beyond the common ones: both read and write
 * delegate straight to AbstractFlowElementXML.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class DefaultFlowElementXML extends AbstractFlowElementXML {
    
	/**
	 * An explicit no-argument constructor that does no setup.
	 */
	public DefaultFlowElementXML() {
	}

	/**
	 * Overrides only to call the superclass; in the sibling serializers, type-specific tags are
	 * handled after this call.
	 */
	public void readFlowElement(MessageFlowXML xmlReader, Element elm, FlowElement flowElement, 
			ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
	}

	public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
	}
}
