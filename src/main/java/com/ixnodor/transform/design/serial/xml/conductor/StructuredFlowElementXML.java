/*
 * Serializes flow elements that contain a nested message flow, storing that inner model as a
 * "messageflow" child and handing it to a separate MessageFlowXML created with createBasedOn.
 * Reading takes two passes. readFlowElement builds the nested MessageFlowModel and attaches it to
 * the element. readFlowElementUI then fetches that model's "ModelUI" property, so it only works
 * after the model pass has run on the same element. The class also keeps a show-body flag and an
 * optional sub-graph colour, stored as an HTML colour string among the visual properties. Every
 * override calls the superclass first, so the base element content comes before the structured
 * content.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.AbstractStructuredFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.ui.conductor.FlowElementUI;
import com.ixnodor.transform.design.ui.conductor.MessageFlowModelUI;
import com.ixnodor.transform.design.ui.conductor.StructuredFlowElementUI;
import com.ixnodor.transform.swing.SwingUtils;

import org.w3c.dom.Element;

public class StructuredFlowElementXML extends AbstractFlowElementXML {
	
	/**
	 * Name of the property holding the body-visibility flag; it is always written, and reading
	 * falls back to true when it is missing.
	 */
	public static final String SHOW_BODY_PROP = "showbody" ;
	/**
	 * Child tag inside the visual-properties element that holds the sub-graph colour as an HTML
	 * colour string.
	 */
	private static final String SUB_GRAPH_COLOR = "subgraph-color";

	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		// The element must be an AbstractStructuredFlowElement; any other FlowElement fails here
		// with a ClassCastException.
		AbstractStructuredFlowElement abstractStructuredFlowElement = (AbstractStructuredFlowElement) flowElement ;
		Element modelElm =  DesignElementXML.getSingleChildElement(elm, "messageflow");
		// The nested model is parsed by its own reader built from the outer one, and the outer
		// process model is passed as context for it.
		MessageFlowXML modelReader = xmlReader.createBasedOn();
		// A new empty model is filled on each read and replaces whatever structured model the
		// element held before.
		MessageFlowModel cmpModel = new MessageFlowModel() ;
		modelReader.readModel(cmpModel, model,modelElm,cxt);
		abstractStructuredFlowElement.setStructuredFlowModel(cmpModel);
	}

	@Override
	public void readFlowElementUI(MessageFlowXML xmlReader, Element elm,
			FlowElementUI flowUI, SerializationContext cxt)throws SerialException {
		super.readFlowElementUI(xmlReader, elm, flowUI, cxt);
		StructuredFlowElementUI structuredFlowElementUI = (StructuredFlowElementUI) flowUI ;
		AbstractStructuredFlowElement abstractStructuredFlowElement = (AbstractStructuredFlowElement) flowUI.getFlowElement() ;
		// This depends on readFlowElement having already attached the nested model; if it has not,
		// cmpModel is null and the getProperty call below fails.
		MessageFlowModel cmpModel = abstractStructuredFlowElement.getStructuredFlowModel() ;	
		// A missing property gives true, so bodies are shown unless they were saved as hidden.
		boolean showBody = xmlReader.readBooleanProperty(elm,SHOW_BODY_PROP,true) ;		
		structuredFlowElementUI.setShowBody(showBody);
		// The nested model's UI is taken from its "ModelUI" property and cast to
		// MessageFlowModelUI, then linked to this element's UI.
		MessageFlowModelUI cmpModelUI = (MessageFlowModelUI) cmpModel.getProperty ("ModelUI") ;
		structuredFlowElementUI.setModelUI(cmpModelUI);
	}

	@Override
	protected void readVisualProperties(MessageFlowXML xmlReader, Element visualElm,
			FlowElementUI flowUI, SerializationContext cxt) {
		StructuredFlowElementUI structuredFlowElementUI = (StructuredFlowElementUI) flowUI ;

		// The colour is read from the single child tag and converted from its HTML string form
		// before it is stored.
		structuredFlowElementUI.setSubGraphColor(SwingUtils.fromHTMLString(DesignElementXML.getSingleChildElementValue(visualElm, SUB_GRAPH_COLOR)));
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		AbstractStructuredFlowElement abstractStructuredFlowElement = (AbstractStructuredFlowElement) flowElement ;
		MessageFlowModel cmpModel = abstractStructuredFlowElement.getStructuredFlowModel() ;
		// The nested writer copies the outer writer's indent and line separator, so the inner
		// model's text matches the formatting of the surrounding output.
		MessageFlowXML modelwriter = xmlWriter.createBasedOn();
	    modelwriter.setIndent(xmlWriter.getIndent());
	    modelwriter.setProperty("line.separator",xmlWriter.getLineSeparator());
		StringBuffer modelText = modelwriter.writeModel(cmpModel,cxt);
		// The nested model's XML is appended straight into the outer buffer, after the base
		// element content written by super.
		toWrite.append(modelText.toString());
	}

	@Override
	public void writeFlowElementUI(MessageFlowXML xmlWriter,
			FlowElementUI flowUI, StringBuffer toWrite, SerializationContext cxt)
			throws SerialException {
		super.writeFlowElementUI(xmlWriter, flowUI, toWrite, cxt);
		StructuredFlowElementUI structuredFlowElementUI = (StructuredFlowElementUI) flowUI ;
		
		// The show-body flag is written even when it is true, which is the default on read.
		xmlWriter.writeBooleanProperty(toWrite, SHOW_BODY_PROP, structuredFlowElementUI.isShowBody());
	}

	@Override
	protected void writeVisualProperties(MessageFlowXML xmlWriter,
			FlowElementUI flowUI, StringBuffer toWrite, SerializationContext cxt) {
		StructuredFlowElementUI structuredFlowElementUI = (StructuredFlowElementUI) flowUI ;
		// The colour tag is written only when the colour was modified, so an element whose colour
		// was never changed saves no colour tag.
		if( structuredFlowElementUI.issubGraphColorModified()){
			toWrite.append(xmlWriter.tagValue( SUB_GRAPH_COLOR,SwingUtils.toHTMLString(structuredFlowElementUI.getSubGraphColor())));
		}
		
	}
}
