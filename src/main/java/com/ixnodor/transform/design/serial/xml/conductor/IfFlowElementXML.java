/*
 * Stores an if element's condition: after the inherited content, the condition formula is written
 * from its string form into a condition tag, and on reading that text is turned back into a
 * Formula through the model.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.IfFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

/**
 * Xml read: Reads the IfFlowElement parameters from xml file.<br>
 * Xml write: Writes the IfFlowElement parameters to xml file.
 */
public class IfFlowElementXML extends AbstractFlowElementXML {
    
    public static final String CONDITION_TAG = "condition";
    
    public void readFlowElement(MessageFlowXML xmlReader,  Element elm, FlowElement flowElement, ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        IfFlowElement ifFlowElement = (IfFlowElement) flowElement;
        String code = MessageFlowXML.getSingleChildElementValue(elm, CONDITION_TAG);
        // The condition is rebuilt from its text by the model rather than stored as an object, so
        // only the string form survives a save and load.
        ifFlowElement.setCondition(model.toFormula(code));
    }
    
    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        IfFlowElement ifFlowElement = (IfFlowElement) flowElement;
        toWrite.append(xmlWriter.tagCDATAValueIgnoreEmpty(CONDITION_TAG, ifFlowElement.getConditionString()));
    }
    
}
