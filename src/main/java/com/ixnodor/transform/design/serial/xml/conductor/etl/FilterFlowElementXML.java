/*
 * Reads and writes the XML form of a filter flow element: a reject output and a filter condition.
 * On read, the model turns both tag texts into formulas. On write, the reject output is stored as
 * its variable name and the condition as its filter string.
 */
package com.ixnodor.transform.design.serial.xml.conductor.etl;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.FilterFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.AbstractFlowElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;

import org.w3c.dom.Element;

public class FilterFlowElementXML extends AbstractFlowElementXML {

    public static final String CONDITION = "condition";
	private static final String REJECT_TAG = "reject";
	
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
        FilterFlowElement filterFlowElement = (FilterFlowElement) flowElement;
        // The reject tag feeds setUnusedFormula, and writeFlowElement writes it back from
        // getUnusedVariableName, so the same value goes in both directions under one tag.
        filterFlowElement.setUnusedFormula(model.toFormula(MessageFlowXML.getSingleChildElementValue(elm,REJECT_TAG)));
        String condition = DesignElementXML.getSingleChildElementValue(elm, CONDITION);
        filterFlowElement.setFilterCondition(model.toFormula(condition));
		
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
        FilterFlowElement filterFlowElement = (FilterFlowElement) flowElement;
        toWrite.append(xmlWriter.tagValue(REJECT_TAG, filterFlowElement.getUnusedVariableName()));
        // The condition is written in a CDATA section, so characters such as < and & in the
        // expression stay literal instead of needing XML escapes.
        toWrite.append(xmlWriter.tagCDATAValueIgnoreEmpty(CONDITION,filterFlowElement.getFilterString()));

	}

}
