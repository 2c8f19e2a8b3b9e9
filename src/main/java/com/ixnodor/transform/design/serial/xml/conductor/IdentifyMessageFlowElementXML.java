/*
 * Reads and writes the message identifier name of an IdentifyMessageFlowElement as a child
 * identifier element. Each direction first calls the superclass and then handles the identifier.
 * Reading accepts the name from either a name attribute or the element's text.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.IdentifyMessageFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

/**
 * Serializes the name of the message identifier used by an IdentifyMessageFlowElement.
 */
public class IdentifyMessageFlowElementXML extends AbstractFlowElementXML {

    /**
     * The same tag is used for reading and writing, so a written element can be read back.
     */
    private static final String IDENTIFIER_TAG = "identifier";
    
    public IdentifyMessageFlowElementXML() {
    }
    
    @Override
    public void readFlowElement(MessageFlowXML xmlReader, Element elm,
        FlowElement flowElement, ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        // The cast throws ClassCastException unless the caller passes an
        // IdentifyMessageFlowElement.
        IdentifyMessageFlowElement identifyMessageFlowElement = (IdentifyMessageFlowElement) flowElement;
        
        // The identifier element must be present, or the call on portElm fails. An absent name
        // attribute reads as an empty string, not null.
        Element portElm = MessageFlowXML.getSingleChildElement(elm, IDENTIFIER_TAG);
        String name = portElm.getAttribute(NAME_ATTR);
        // An empty attribute falls back to text content, so <identifier name="a"/> and
        // <identifier>a</identifier> both yield "a".
        if (name.length() == 0) {
            name = portElm.getTextContent();
        }
        identifyMessageFlowElement.setMessageIdentifierName(name);
        
    }
    
    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, 
            StringBuffer toWrite, SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        IdentifyMessageFlowElement identifyMessageFlowElement = (IdentifyMessageFlowElement) flowElement;
        // Appends after the superclass output, keeping the identifier after the shared parts in
        // the buffer.
        toWrite.append(xmlWriter.tagValue(IDENTIFIER_TAG, identifyMessageFlowElement.getMessageIdentifierName()));
    }
    
}
