/*
 * Reads and writes the extra fields of a create-message flow element on top of the common fields
 * handled by AbstractFlowElementXML: the message name, the initializer code and its configuration.
 * Both directions call the superclass first, so the common tags come before message, init and
 * config in the output.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.CreateMessageFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class CreateMessageFlowElementXML extends AbstractFlowElementXML {
    public static final String MESSAGE_FORMAT = "message";
    private static final String INIT_CONFIG_TAG = "config";
    
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm, FlowElement flowElement, 
			ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        // The cast assumes this serializer is only given CreateMessageFlowElement instances; any
        // other element type fails here with a ClassCastException.
        CreateMessageFlowElement createMessageFormatFlowElement = (CreateMessageFlowElement) flowElement;
		createMessageFormatFlowElement.setMessageName(MessageFlowXML.getSingleChildElementValue(elm, MESSAGE_FORMAT));
		// The init text is converted to a formula through the flow model, so reading needs a
		// non-null model; writing takes the opposite route through getInitializerString.
		String code = MessageFlowXML.getSingleChildElementValue(elm, "init");
		createMessageFormatFlowElement.setInitializer(model.toFormula(code));
		// The config text is stored as read, with no conversion.
		String config = MessageFlowXML.getSingleChildElementValue(elm, INIT_CONFIG_TAG);
		createMessageFormatFlowElement.setInitializerConfig(config);
	}
	
	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        CreateMessageFlowElement createMessageFormatFlowElement = (CreateMessageFlowElement) flowElement;
		toWrite.append(xmlWriter.tagValue(MESSAGE_FORMAT, createMessageFormatFlowElement.getMessageName()));
		toWrite.append(xmlWriter.tagValue("init", createMessageFormatFlowElement.getInitializerString()));
		toWrite.append(xmlWriter.tagValue(INIT_CONFIG_TAG, createMessageFormatFlowElement.getInitializerConfig()));
	}
}
