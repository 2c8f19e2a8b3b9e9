/*
 * Adds a switch case's condition formula and default-case flag to the nested-model handling
 * inherited from the structured-element serializer.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.SwitchCaseFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class SwitchCaseFlowElementXML extends StructuredFlowElementXML {
	public static final String CONDITION_TAG = "condition";
	private static final String DEFAULT_TAG = "default";
	
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		SwitchCaseFlowElement caseFlowElm = (SwitchCaseFlowElement) flowElement ;
		String code = MessageFlowXML.getSingleChildElementValue(elm, CONDITION_TAG);
		// A missing default tag means the case is not the default one.
		boolean isDefault = MessageFlowXML.getSingleChildElementBooleanValue(elm, DEFAULT_TAG, false);
		caseFlowElm.setCondition(model.toFormula(code));
		caseFlowElm.setDefault(isDefault);
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		SwitchCaseFlowElement caseFlowElm = (SwitchCaseFlowElement) flowElement ;
		// The condition is written in a CDATA section, so characters such as < and & in the
		// formula stay literal.
		toWrite.append(xmlWriter.tagCDATAValueIgnoreEmpty(CONDITION_TAG, caseFlowElm.getConditionString()));
		// The default tag is written only when the flag is true; on read a missing tag gives
		// false, so the value survives a round trip.
		if( caseFlowElm.isDefault()){
			toWrite.append(xmlWriter.tagValue(DEFAULT_TAG, caseFlowElm.isDefault()));
		}
	}
}
