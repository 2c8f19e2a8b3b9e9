/*
 * Serializes the code body of a custom flow element after the common fields. Reading converts the
 * code text to a formula through the model, and writing emits it inside CDATA through
 * tagCDATAValueIgnoreEmpty.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.CustomFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class CustomFlowElementXML extends AbstractFlowElementXML {
	public static final String CODE_TAG = "code";
	
	public void readFlowElement(MessageFlowXML xmlReader, Element elm, FlowElement flowElement, 
			ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		CustomFlowElement generic = (CustomFlowElement) flowElement;
		// The model must be non-null here, because toFormula is called on it.
		String code = MessageFlowXML.getSingleChildElementValue(elm, CODE_TAG);
		generic.setCode(model.toFormula(code));
	}

	public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		CustomFlowElement generic = (CustomFlowElement) flowElement;
		// CDATA lets characters such as < and & in code be written without escaping.
		toWrite.append(xmlWriter.tagCDATAValueIgnoreEmpty(CODE_TAG, generic.getCodeString()));
	}
}
