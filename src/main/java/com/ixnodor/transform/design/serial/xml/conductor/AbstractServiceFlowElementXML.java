/*
 * Extends the base flow element format with a list of named transform-context options. The
 * instance methods run the base read or write first and then the two static helpers. The helpers
 * accept any TransformContextPropertiesSupport, so other serializers can reuse the same options
 * layout. Reading replaces the element's properties rather than merging into them.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.design.conductor.TransformContextProperties;
import com.ixnodor.transform.design.conductor.TransformContextPropertiesSupport;
import com.ixnodor.transform.design.conductor.TransformContextProperty;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AbstractServiceFlowElementXML extends AbstractFlowElementXML {
	/**
	 * Wrapper tag, plus one child tag per option; the option name sits in an attribute and the
	 * value in the text.
	 */
	private static final String OPTIONS_TAG = "options";

	private static final String OPTION_TAG = "option";

	public AbstractServiceFlowElementXML() {
	}

	/**
	 * The cast to ServiceFlowElement throws ClassCastException for any other element type. Options
	 * are read after all base fields.
	 */
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		readTransformContextProperties(xmlReader, elm,
				(ServiceFlowElement) flowElement, model, cxt);
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		writeTransformContextProperties(xmlWriter, (ServiceFlowElement) flowElement, toWrite, cxt);
	}

	/**
	 * Writes nothing when there are no properties. Otherwise each property becomes an option tag
	 * in list order; for example, a property a=1 becomes an option with name="a" and the text 1.
	 */
	public static void writeTransformContextProperties(MessageFlowXML xmlWriter,
			TransformContextPropertiesSupport flowElement, StringBuffer toWrite, 
			SerializationContext cxt) throws SerialException {
		TransformContextProperties props = flowElement.getTransformContextProperties();
		if (props.hasProperties()) {
			toWrite.append(xmlWriter.startTag(OPTIONS_TAG));
			// The list is raw, so each entry is cast to TransformContextProperty.
			List propList = props.getList();
			for (int i = 0; i < propList.size(); i++) {
				TransformContextProperty transformContextProperty = (TransformContextProperty) propList.get(i);
				toWrite.append(xmlWriter.tagValueWithAttrib(OPTION_TAG, transformContextProperty.getValue(), 
						"name", transformContextProperty.getName()));
			}
			toWrite.append(xmlWriter.endTag(OPTIONS_TAG));
		}
	}

	/**
	 * Clears the properties first, so an element without an options tag ends up with none, and
	 * earlier values never survive a read.
	 */
	public static void readTransformContextProperties(MessageFlowXML xmlReader, Element elm,
			TransformContextPropertiesSupport flowElement, ProcessMessageFlowModel model, 
			SerializationContext cxt) throws SerialException {
		TransformContextProperties props = flowElement.getTransformContextProperties();
		props.clear();
		Element optionsElm = MessageFlowXML.getSingleChildElement(elm, OPTIONS_TAG);
		if (optionsElm != null) {
			NodeList childElements = MessageFlowXML.getChildElementsByTagName(optionsElm, OPTION_TAG);
			for (int i = 0; i < childElements.getLength(); i++) {
				Element optionElm = (Element) childElements.item(i);
				String name = optionElm.getAttribute("name");
				// The option's value comes from the element's text, and its name from the name
				// attribute.
				String value = MessageFlowXML.getElementText(optionElm);
				props.add(name, value);
			}
		}
	}

}
