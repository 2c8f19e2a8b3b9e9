/*
 * Reads and writes the persist option of a persisting internal message flow element, on top of
 * what InternalMessageFlowElementXML handles. The option is stored as a persist-option child
 * holding the PersistType's text. It is written after the inherited content and read after the
 * inherited read has filled the element.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.PersistInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.PersistType;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class PersistInternalMessageFlowElementXML extends InternalMessageFlowElementXML {

    /**
     * Element name shared by the read and write sides.
     */
    public static final String PERSIST_TYPE_TAG = "persist-option";
    
    @Override
    public void readFlowElement(MessageFlowXML xmlReader, Element elm,
            FlowElement flowElement, ProcessMessageFlowModel model,
            SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        PersistInternalMessageFlowElement internalFormatFlowElement = (PersistInternalMessageFlowElement)flowElement;
        String persistOption = MessageFlowXML.getSingleChildElementValue(elm, PERSIST_TYPE_TAG);
        // The option is optional on read: when absent, the element keeps the persist type it
        // already had.
        if (persistOption != null) {
            PersistType persistType = PersistType.valueOf(persistOption);
            internalFormatFlowElement.setPersistType(persistType);
        }
    }

    @Override
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement,
            StringBuffer toWrite,SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        PersistInternalMessageFlowElement internalFormatFlowElement = (PersistInternalMessageFlowElement)flowElement;
        // Always written, as the toString text that PersistType.valueOf must accept when read
        // back.
        toWrite.append(xmlWriter.tagValue(PERSIST_TYPE_TAG, internalFormatFlowElement.getPersistType().toString()));
    }
}
