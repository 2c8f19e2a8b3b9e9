/*
 * Adds a validation-name tag to message-flow-element serialization; reading sets the name only
 * when the tag exists, and writing always emits it.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ValidateFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class ValidateFlowElementXML extends MessageFlowElementXML {
	/**
	 * Child tag that holds the name of the validation to apply.
	 */
	public static final String VALIDATION_NAME = "validation-name";
	
	@Override
	public void readFlowElement(MessageFlowXML xmlReader,Element elm, FlowElement flowElement, ProcessMessageFlowModel model,SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model,cxt);
		ValidateFlowElement internalFormatFlowElement =(ValidateFlowElement) flowElement;
		String validationName = MessageFlowXML.getSingleChildElementValue(elm, VALIDATION_NAME);
		// A missing tag leaves the element's current validation name unchanged instead of setting
		// it to null.
		if (validationName!=null) {
			internalFormatFlowElement.setValidationName(validationName);
		}
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,FlowElement flowElement, StringBuffer toWrite,SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		ValidateFlowElement internalFormatFlowElement = (ValidateFlowElement)flowElement;
		// The tag is written on every save, whatever the value.
		toWrite.append(xmlWriter.tagValue(VALIDATION_NAME, internalFormatFlowElement.getValidationName()));
	}
}
