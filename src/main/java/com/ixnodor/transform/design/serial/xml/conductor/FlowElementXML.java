package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.conductor.FlowElementUI;

import org.w3c.dom.Element;

/**
 * An interface for parsing/writing flow elements.
 */
public interface FlowElementXML {

    /**
     * Implementations use these names both as attributes and as child element names. For example,
     * NAME_ATTR is written as a child tag by the invoke and query writers.
     */
    String NAME_ATTR = "name";
    String TYPE_ATTR = "type";
    String LABEL_TAG = "label";
    String DESCRIPTION_TAG = "description";
    String VISUAL_TAG = "visual";
    String POSITION_TAG = "position";
    String UID_ATTR = "uid";
    String FLOW_ELEMENT_TAG = "flowelement";

    /**
     * Write the given <code>flowElement</code> as an XML string.
     */
    public void write(MessageFlowXML xmlWriter,  FlowElement flowElement, FlowElementUI flowElementUI, StringBuffer toWrite, SerializationContext cxt) throws SerialException;

    /**
     * Populate the given <code>flowElement</code> with the information from the XML element.
     */
    public void read(MessageFlowXML xmlReader, Element elm, FlowElement flowElement, FlowElementUI flowElementUI, ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException;

}
