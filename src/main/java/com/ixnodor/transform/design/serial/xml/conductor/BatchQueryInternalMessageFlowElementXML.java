/*
 * Serializes a batch query element. The structured base fields come first, then the
 * transform-context options through the static helpers of AbstractServiceFlowElementXML. The
 * embedded query element is then handled by a held QueryInternalMessageFlowElementXML, and the
 * condition formula comes last. Read and write both work on the single flowelement body, with no
 * separate wrapper for the embedded query.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.BatchQueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class BatchQueryInternalMessageFlowElementXML extends
		StructuredFlowElementXML {

	/**
	 * One helper per serializer instance, used only for the embedded query element.
	 */
	QueryInternalMessageFlowElementXML queryInternalMessageFlowElementXML = new QueryInternalMessageFlowElementXML();

	public BatchQueryInternalMessageFlowElementXML() {
	}

	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		// The element must be both a ServiceFlowElement and a
		// BatchQueryInternalMessageFlowElement, or a cast throws ClassCastException.
		AbstractServiceFlowElementXML.readTransformContextProperties(xmlReader, elm, 
				(ServiceFlowElement)flowElement, model, cxt);
		BatchQueryInternalMessageFlowElement batchQueryInternalMessageFlowElement = (BatchQueryInternalMessageFlowElement) flowElement;
		// The embedded query is read from the same element elm, so its fields come from this
		// flowelement's children.
		queryInternalMessageFlowElementXML.readFlowElement(xmlReader, elm,
				batchQueryInternalMessageFlowElement.getQueryFlowElement(),
				model, cxt);
		String code = MessageFlowXML.getSingleChildElementValue(elm,
				"condition");
		// The condition text is read back through the model's toFormula, just as in and out are.
		batchQueryInternalMessageFlowElement.setCondition(model.toFormula(code));
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		// Options are written through the shared static helper, so they use the same layout that
		// readTransformContextProperties expects.
		AbstractServiceFlowElementXML.writeTransformContextProperties(xmlWriter, (ServiceFlowElement)flowElement, toWrite, cxt);
		BatchQueryInternalMessageFlowElement batchQueryInternalMessageFlowElement = (BatchQueryInternalMessageFlowElement) flowElement;
		// The embedded query's output goes into the same buffer, between the options and the
		// condition.
		queryInternalMessageFlowElementXML.writeFlowElementImpl(xmlWriter,
				batchQueryInternalMessageFlowElement.getQueryFlowElement(),
				toWrite, cxt);
		toWrite.append(xmlWriter.tagValue("condition",
				batchQueryInternalMessageFlowElement.getConditionString()));
	}
}
