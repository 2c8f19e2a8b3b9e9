/*
 * Serializes a decision flow element's cases after the common fields. Each case is a case element
 * holding a label and a condition. Reading adds the cases in document order and converts each
 * condition to a formula through the model. Writing iterates the cases by index, so case order
 * survives a round trip.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.DecisionCasePort;
import com.ixnodor.transform.design.conductor.DecisionFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DecisionFlowElementXML extends AbstractFlowElementXML {
	public static final String CASE_TAG = "case";
	public static final String CONDITION_TAG = "condition";

	public void readFlowElement(MessageFlowXML xmlReader, Element elm, FlowElement flowElement, 
			ProcessMessageFlowModel model, SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		DecisionFlowElement decision = (DecisionFlowElement) flowElement;
		
		NodeList caseList = DesignElementXML.getChildElementsByTagName(elm, CASE_TAG);
		// For example, two case elements labelled yes and then no become cases 0 and 1, in that
		// order.
		for (int i = 0; i < caseList.getLength(); i++) {
			Element caseElm = (Element) caseList.item(i);
			String label = DesignElementXML.getSingleChildElementValue(caseElm, "label");
			String condition  = DesignElementXML.getSingleChildElementValue(caseElm, CONDITION_TAG);
			// The model must be non-null, because every condition goes through toFormula.
			decision.addCase(label, model.toFormula(condition));
		}
	}

	public void writeFlowElement(MessageFlowXML xmlWriter, FlowElement flowElement, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		DecisionFlowElement decision = (DecisionFlowElement) flowElement;
		for (int i = 0; i < decision.getCaseCount(); i++) {
			DecisionCasePort port = decision.getCase(i);
			toWrite.append (xmlWriter.startTag(CASE_TAG));
			toWrite.append (xmlWriter.tagValue("label", port.getLabel()));

			// The condition is written inside CDATA so operators like < are kept as written, while
			// the label uses a plain tag.
			toWrite.append (xmlWriter.tagCDATAValueIgnoreEmpty(CONDITION_TAG, port.getCondition()));
			toWrite.append (xmlWriter.endTag(CASE_TAG));
		}
	}
}
