/*
 * Handles the processing name of a process internal message flow element, stored as a
 * processing-name child after the inherited content. Reading also accepts elements that lack that
 * child, deriving the name from the element's type attribute.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class ProcessInternalMessageFlowElementXML extends InternalMessageFlowElementXML {

    public static final String PROCESSING_NAME = "processing-name";
    
    @Override
    public void readFlowElement(MessageFlowXML xmlReader, Element elm,
            FlowElement flowElement, ProcessMessageFlowModel model,
            SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        ProcessInternalMessageFlowElement internalFormatFlowElement = (ProcessInternalMessageFlowElement)flowElement;
        String processingName = MessageFlowXML.getSingleChildElementValue(elm, PROCESSING_NAME);
        // Fallback for elements with no processing-name: a type attribute of exactly "Preprocess"
        // or "Postprocess" becomes the name, so type="Postprocess" yields "Postprocess". Any other
        // type leaves the name null. getAttribute gives an empty string, not null, when the
        // attribute is missing.
        if (processingName == null) {
            String type = elm.getAttribute("type");
            if (type.equals("Preprocess")) {
                processingName = "Preprocess";
            }
            if (type.equals("Postprocess")) {
                processingName = "Postprocess";
            }
        }
        internalFormatFlowElement.setProcessingName(processingName);
    }

    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement,
            StringBuffer toWrite, SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        ProcessInternalMessageFlowElement internalFormatFlowElement = (ProcessInternalMessageFlowElement)flowElement;
        // Always writes the tag, so a re-saved element carries the name explicitly.
        toWrite.append(xmlWriter.tagValue(PROCESSING_NAME, internalFormatFlowElement.getProcessingName()));
    }
   
    
}
