/*
 * Serializes a composite element, which holds its own inner message flow. After the base fields,
 * writing emits that inner model through a separate MessageFlowXML, then a ports block naming
 * which inner ports the composite exposes. Each port is named by its inner element's uid and port
 * index. Reading rebuilds the inner model from the messageflow child, resolves the listed ports
 * against it, and installs both on the element. readFlowElementUI then needs that installed model.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.CompositeFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MappedPort;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.ui.conductor.CompositeFlowElementUI;
import com.ixnodor.transform.design.ui.conductor.FlowElementUI;
import com.ixnodor.transform.design.ui.conductor.MessageFlowModelUI;
import com.ixnodor.transform.design.ui.conductor.StructuredFlowElementUI;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CompositeFlowElementXML extends AbstractFlowElementXML {
	/**
	 * Port tags use a uid attribute and a portindex attribute naming a port on an element of the
	 * inner model.
	 */
	public static final String PORTS_TAG = "ports";

	public static final String OUTPUT_PORT_TAG = "outputport";

	public static final String INPUT_PORT_TAG = "inputport";

	public static final String PORT_INDEX_ATTR = "portindex";

	public CompositeFlowElementXML() {
	}

	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		CompositeFlowElement cmpElm = (CompositeFlowElement) flowElement;
		Element modelElm = DesignElementXML.getSingleChildElement(elm, "messageflow");
		// A separate reader, created from the current one, fills a fresh inner model. The outer
		// model is passed along to readModel.
		MessageFlowXML modelReader = xmlReader.createBasedOn();
		MessageFlowModel cmpModel = new MessageFlowModel();
		modelReader.readModel(cmpModel, model, modelElm, cxt);
		Element portsElm = DesignElementXML.getSingleChildElement(elm, PORTS_TAG);
		// Output ports are collected before input ports, whatever their order in the document. For
		// example, two inputport tags and one outputport tag give [out, in, in].
		ArrayList ports = new ArrayList();
		if (portsElm != null) {
			NodeList outputPortList = DesignElementXML.getChildElementsByTagName(
					portsElm, OUTPUT_PORT_TAG);
			if (outputPortList != null) {
				for (int i = 0; i < outputPortList.getLength(); i++) {
					Element outputPortElm = (Element) outputPortList.item(i);
					Port port = xmlReader.getPort(outputPortElm, cmpModel);
					// A port that cannot be resolved is only logged; the null is still added and
					// reaches setCompositeFlowModel.
					logassert(port != null, " unable to resolve port");
					ports.add(port);
				}
			}
			NodeList inputPortList = MessageFlowXML.getChildElementsByTagName(
					portsElm, INPUT_PORT_TAG);
			if (inputPortList != null) {
				for (int i = 0; i < inputPortList.getLength(); i++) {
					Element inputPortElm = (Element) inputPortList.item(i);
					Port port = xmlReader.getPort(inputPortElm, cmpModel);
					logassert(port != null, " unable to resolve port");
					ports.add(port);
				}
			}
		}
		log.debug("Number of composite ports " + ports.size());
		cmpElm.setCompositeFlowModel(cmpModel, ports.iterator());
	}

	/**
	 * Calls the base first, then relies on readFlowElement having installed the composite model.
	 * It takes the inner model's property named ModelUI as the composite's model UI.
	 */
	@Override
	public void readFlowElementUI(MessageFlowXML xmlReader, Element elm,
			FlowElementUI flowUI, SerializationContext cxt)
			throws SerialException {
		super.readFlowElementUI(xmlReader, elm, flowUI, cxt);
		CompositeFlowElementUI cmpUI = (CompositeFlowElementUI) flowUI;
		CompositeFlowElement cmpElm = (CompositeFlowElement) cmpUI
				.getFlowElement();
		MessageFlowModel cmpModel = cmpElm.getCompositeFlowModel();
		// If the property is absent, the cast passes null through to setModelUI.
		MessageFlowModelUI cmpModelUI = (MessageFlowModelUI) cmpModel.getProperty("ModelUI");
		cmpUI.setModelUI(cmpModelUI);
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		CompositeFlowElement cmpElm = (CompositeFlowElement) flowElement;
		MessageFlowModel cmpModel = cmpElm.getCompositeFlowModel();
		// The nested writer copies the indent and line separator, so the inner messageflow text
		// lines up with the surrounding output.
		MessageFlowXML modelwriter = xmlWriter.createBasedOn();
		modelwriter.setIndent(xmlWriter.getIndent());
		modelwriter.setProperty("line.separator", xmlWriter.getLineSeparator());
		StringBuffer modelText = modelwriter.writeModel(cmpModel, cxt);
		toWrite.append(modelText.toString());
		// The ports block is always written, even when it is empty. Input ports are written before
		// output ports here.
		toWrite.append(xmlWriter.startTag(PORTS_TAG));
		List inputPorts = cmpElm.getInputPorts();
		// Each mapped port is written through its original inner port. For example, an inner
		// element with uid u1 and port index 0 gives inputport uid="u1" portindex="0".
		for (int i = 0; i < inputPorts.size(); i++) {
			MappedPort mappedPort = (MappedPort) inputPorts.get(i);
			Port inputPort = mappedPort.getOriginalPort();
			toWrite.append(xmlWriter.tagWithAttr(INPUT_PORT_TAG,
					"uid", inputPort.getFlowElement().getUID(), PORT_INDEX_ATTR,
					Integer.toString(inputPort.getPortIndex())));
		}
		List outputPorts = cmpElm.getOutputPorts();
		for (int i = 0; i < outputPorts.size(); i++) {
			MappedPort mappedPort = (MappedPort) outputPorts.get(i);
			Port outputPort = mappedPort.getOriginalPort();
			toWrite.append(xmlWriter.tagWithAttr(OUTPUT_PORT_TAG,
					"uid",
					outputPort.getFlowElement().getUID(),
					PORT_INDEX_ATTR,
					Integer.toString(outputPort.getPortIndex())));
		}
		toWrite.append(xmlWriter.endTag(PORTS_TAG));
	}

	/**
	 * flowUI must be a StructuredFlowElementUI, or the cast throws ClassCastException after the
	 * base visual block has already been written.
	 */
	@Override
	public void writeFlowElementUI(MessageFlowXML xmlWriter,
			FlowElementUI flowUI, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElementUI(xmlWriter, flowUI, toWrite, cxt);
		StructuredFlowElementUI ui = (StructuredFlowElementUI) flowUI;
	}
}
