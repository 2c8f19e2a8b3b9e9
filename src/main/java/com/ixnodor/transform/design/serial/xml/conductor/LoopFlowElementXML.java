/*
 * Stores a loop element's three formulas, condition, init and increment, on top of the
 * structured-element content handled by StructuredFlowElementXML. Each is written from its string
 * form into its own tag and read back by converting that tag's text into a Formula through the
 * model.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.LoopFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

/**
 * Xml read: Reads the LoopFlowElement parameters from xml file.<br>
 * Xml write: Writes the LoopFlowElement parameters to xml file.
 */
public class LoopFlowElementXML extends StructuredFlowElementXML{

    public static final String CONDITION_TAG = "condition";
    public static final String INIT_TAG = "init";
    public static final String INCREMENT_TAG = "increment";

    public void readFlowElement(MessageFlowXML xmlReader,  Element elm, FlowElement flowElement, ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
        super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        LoopFlowElement loopFlowElm = (LoopFlowElement) flowElement;
        // Each setter gets the text of the child tag named by its own constant, converted
        // separately by the model.
        loopFlowElm.setCondition(model.toFormula(MessageFlowXML.getSingleChildElementValue(elm, CONDITION_TAG)));
        loopFlowElm.setInit(model.toFormula(MessageFlowXML.getSingleChildElementValue(elm, INIT_TAG)));
        loopFlowElm.setIncrement(model.toFormula(MessageFlowXML.getSingleChildElementValue(elm, INCREMENT_TAG)));
    }

    public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
        // The superclass writes first, so the structured content comes before the three formula
        // tags.
        super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        LoopFlowElement loopFlowElm = (LoopFlowElement) flowElement;
        toWrite.append(xmlWriter.tagCDATAValueIgnoreEmpty(CONDITION_TAG, loopFlowElm.getConditionString()));
        toWrite.append(xmlWriter.tagCDATAValueIgnoreEmpty(INIT_TAG, loopFlowElm.getInitString()));
        toWrite.append(xmlWriter.tagCDATAValueIgnoreEmpty(INCREMENT_TAG, loopFlowElm.getIncrementString()));
    }
}
