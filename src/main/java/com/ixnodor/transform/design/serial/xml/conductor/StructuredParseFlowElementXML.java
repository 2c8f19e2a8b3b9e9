/*
 * Extends structured-element serialization for a parse step that contains a nested flow. After the
 * nested model, it adds transform-context properties, the fields of an embedded parse element, a
 * condition formula, formulas for the batch-record and exception variables, and an
 * append-to-destination flag. The embedded parse element is handled by a ParseFlowElementXML
 * helper. Reading and writing handle the same tags in the same order.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.design.conductor.StructuredParseFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class StructuredParseFlowElementXML extends StructuredFlowElementXML {
	/**
	 * Helper used only through readFlowElementImpl and writeFlowElementImpl, which act on the
	 * embedded parse element returned by getParseFlowElement rather than on the outer element.
	 */
	ParseFlowElementXML parseFlowElementXML = new ParseFlowElementXML();
	
	/**
	 * Tag holding the formula for the variable that receives a record's exception.
	 */
	private static final String EXCEPTION_VARIABLE_NAME_TAG = "record-exception";
	/**
	 * Tag holding the formula for the variable that receives each batch record.
	 */
	private static final String BATCH_RECORD_VARIABLE_NAME_TAG = "batch-record";
	private static final String ADD_TO_DESTINATION  = "add-to-destination";
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		AbstractServiceFlowElementXML.readTransformContextProperties(xmlReader, elm, (ServiceFlowElement)flowElement, model, cxt);
		StructuredParseFlowElement batchParseFlowElement = (StructuredParseFlowElement) flowElement ;
		AbstractServiceFlowElementXML.readTransformContextProperties(xmlReader, elm, batchParseFlowElement, model, cxt);
		// The embedded parse element is filled in place from the same XML element that holds the
		// outer element's tags.
		parseFlowElementXML.readFlowElementImpl(xmlReader, elm, batchParseFlowElement.getParseFlowElement(), model, cxt);
		
		String code = MessageFlowXML.getSingleChildElementValue(elm, "condition");
		// The condition text is turned into a Formula by the owning process model, as are both
		// variable names below.
		batchParseFlowElement.setCondition(model.toFormula(code));
		Formula batchRecrdVariable = model.toFormula(MessageFlowXML.getSingleChildElementValue(elm, BATCH_RECORD_VARIABLE_NAME_TAG));
		batchParseFlowElement.setBatchRecordOutputVariableName(batchRecrdVariable);
		Formula exceptionVariable = model.toFormula(MessageFlowXML.getSingleChildElementValue(elm, EXCEPTION_VARIABLE_NAME_TAG));
		batchParseFlowElement.setExceptionVariable(exceptionVariable);	
		// When the tag is missing, the flag is false, so records are not appended to the
		// destination.
		batchParseFlowElement.setAppendToDestination(MessageFlowXML.getSingleChildElementBooleanValue(elm, ADD_TO_DESTINATION, false));
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement,
			StringBuffer toWrite, SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		AbstractServiceFlowElementXML.writeTransformContextProperties(xmlWriter,(ServiceFlowElement)flowElement, toWrite, cxt);
		StructuredParseFlowElement batchParseFlowElement = (StructuredParseFlowElement) flowElement ;
		parseFlowElementXML.writeFlowElementImpl(xmlWriter, batchParseFlowElement.getParseFlowElement(),toWrite,cxt);
		// Unlike the switch case condition, this condition is written as a plain tag value rather
		// than in a CDATA section.
		toWrite.append(xmlWriter.tagValue("condition", batchParseFlowElement.getConditionString()));
		toWrite.append(xmlWriter.tagValue(BATCH_RECORD_VARIABLE_NAME_TAG, batchParseFlowElement.getBatchRecordOutputVariableName()));
		toWrite.append(xmlWriter.tagValue(EXCEPTION_VARIABLE_NAME_TAG, batchParseFlowElement.getExceptionVariableName()));		
		toWrite.append(xmlWriter.tagValue(ADD_TO_DESTINATION, batchParseFlowElement.isAppendToDestination()));
	}
	
	
}
