package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

/**
 * Uses the composite format unchanged: both overrides only delegate to CompositeFlowElementXML, so
 * boxed and plain composites produce and accept the same XML.
 */
public class BoxedCompositeFlowElementXML extends CompositeFlowElementXML {

	public BoxedCompositeFlowElementXML() {
	}

	/**
	 * Adds nothing beyond the composite reading of the nested messageflow and ports.
	 */
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
	}

	/**
	 * Adds nothing beyond the composite writing.
	 */
	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
	}
}
