/*
 * Reads and writes the message-specific XML of a message flow element after the superclass handles
 * the common service flow element parts. The public read and write methods call the superclass
 * first and then delegate to the Impl methods. Those methods handle only the message name and the
 * optional cascade-exceptions flag.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;

import org.w3c.dom.Element;

public class MessageFlowElementXML extends AbstractServiceFlowElementXML{
    
    public static final String EXTERNAL_FORMAT = "externalformat";
    
    public static final String INTERNAL_FORMAT_TAG = "internalformat";
    
    public static final String MESSAGE_TAG = "message";
    
    public static final String CASCADE_TAG = "cascade-exceptions";
        
    public void readFlowElement(MessageFlowXML xmlReader, Element elm, FlowElement flowElement,
                                ProcessMessageFlowModel model, SerializationContext cxt)
    throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        readFlowElementImpl(xmlReader, elm, (MessageFlowElement)flowElement, model, cxt);
    }
    
    void readFlowElementImpl(MessageFlowXML xmlReader, Element elm, MessageFlowElement flowElement,
            ProcessMessageFlowModel model, SerializationContext cxt) {
        MessageFlowElement messageFlowElement = flowElement;
            // The message name comes from the first of message, externalformat and internalformat
            // that is present. For example, an element with only an internalformat child of X gets
            // name X, and writing it back emits a message tag with X, since the writer uses only
            // the message tag.
            String messageName = MessageFlowXML.getSingleChildElementValue(elm, MESSAGE_TAG);
            if (messageName == null) {
                messageName = MessageFlowXML.getSingleChildElementValue(elm, EXTERNAL_FORMAT);
            }
            if (messageName == null) {
                messageName = MessageFlowXML.getSingleChildElementValue(elm, INTERNAL_FORMAT_TAG);
            }
            messageFlowElement.setMessageName(messageName);
            // The cascade flag is read only for elements that support cascading, and defaults to
            // false when the tag is missing. Otherwise the element's flag is left untouched.
            if (messageFlowElement.isSupportsExceptionCascading()) {
                messageFlowElement.setCascadeExceptions(
                        DesignElementXML.getSingleChildElementBooleanValue(elm, CASCADE_TAG, false));
            }
    }

    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement,
                                 StringBuffer toWrite, SerializationContext cxt)
    throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        MessageFlowElement messageFlowElement = (MessageFlowElement)flowElement;
        writeFlowElementImpl(xmlWriter, messageFlowElement, toWrite, cxt);
    }

    protected void writeFlowElementImpl(MessageFlowXML xmlWriter, FlowElement flowElement,
            StringBuffer toWrite, SerializationContext cxt) throws SerialException {
        MessageFlowElement messageFlowElement = (MessageFlowElement)flowElement;
            toWrite.append(xmlWriter.tagValue(MESSAGE_TAG, messageFlowElement.getMessageName()));
            // Mirrors the reader: the flag is written only when cascading is supported, so it
            // never appears for elements that ignore it.
            if (messageFlowElement.isSupportsExceptionCascading()) {
                toWrite.append(xmlWriter.tagValue(CASCADE_TAG, messageFlowElement.isCascadeExceptions()));
            }
    }
    
}
