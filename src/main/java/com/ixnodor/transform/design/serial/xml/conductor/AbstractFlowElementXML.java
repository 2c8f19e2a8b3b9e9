/*
 * Serializes a flow element and its visual state to XML text appended to a StringBuffer, and reads
 * them back from a DOM Element. write opens a flowelement tag, then calls writeFlowElement for the
 * model fields and writeFlowElementUI for the visual block before closing the tag. read runs
 * readFlowElement and then readFlowElementUI on that same element. Subclasses extend the format by
 * overriding these methods. They can also override the empty writeVisualProperties and
 * readVisualProperties hooks, which run inside the visual element after position and colors.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.ui.conductor.AbstractFlowElementUI;
import com.ixnodor.transform.design.ui.conductor.FlowElementUI;
import com.ixnodor.transform.swing.ColorUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Color;
import java.awt.Point;

import org.w3c.dom.Element;

public class AbstractFlowElementXML implements FlowElementXML {
	/**
	 * Shared by every serializer in this package, including subclasses; logassert reports through
	 * it.
	 */
	protected static Log log = LogFactory
			.getLog("com.ixnodor.transform.design.serial.xml.conductor");

	/**
	 * Tag names for the input and output variables, used both when writing and when reading, so
	 * both sides must keep the same value.
	 */
	public static final String IN_TAG = "in";

	public static final String OUT_TAG = "out";

	/**
	 * Color tags inside visual; they are written only for colors flagged as modified, so unchanged
	 * colors leave no tag.
	 */
	private static final String LINE_COLOR = "line-color";

	private static final String TEXT_COLOR = "text-color";

	private static final String FILL_COLOR = "fill-color";

	/**
	 * Logs a failed condition as an error and returns normally, so the caller keeps going with
	 * whatever value failed the check.
	 */
	protected static void logassert(boolean condition, String message) {
		if (!condition) {
			log.error("Assertion failed. " + message);
		}
	}

	/**
	 * The type goes into both the type and the xsi:type attributes. Model fields are written
	 * before the visual block, and the end tag closes both.
	 */
	public void write(MessageFlowXML xmlWriter, FlowElement flowElement,
			FlowElementUI flowUI, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		xmlWriter.getFlowElementManager();
		String type = flowElement.getType();
		toWrite.append(xmlWriter.startTagWithAttr("flowelement", new String[] {
				"name", flowElement.getInstanceName(), "uid",
				flowElement.getUID(), "type", type, "xsi:type", type }));
		writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		writeFlowElementUI(xmlWriter, flowUI, toWrite, cxt);
		toWrite.append(xmlWriter.endTag("flowelement"));
	}

	/**
	 * Writes label, description, in and out as child tags. readFlowElement looks each one up by
	 * tag name.
	 */
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		toWrite.append(xmlWriter.tagValue("label", flowElement.getLabel()));
		String description = flowElement.getDescription();
		// The description goes into a CDATA section, so markup characters in free text need no
		// escaping.
		toWrite.append(xmlWriter.tagCDATAValue("description", description));
		toWrite
				.append(xmlWriter.tagValue(IN_TAG, flowElement
						.getInputVariableName()));
		toWrite.append(xmlWriter.tagValue(OUT_TAG, flowElement
				.getOutputVariableName()));
	}

	/**
	 * Writes nothing at all, not even the visual tags, unless flowUI is an AbstractFlowElementUI.
	 * For example, a position of (120, 45) becomes a position tag with x="120" and y="45"; a null
	 * position is skipped.
	 */
	public void writeFlowElementUI(MessageFlowXML xmlWriter,
			FlowElementUI flowUI, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		if (flowUI instanceof AbstractFlowElementUI) {
			AbstractFlowElementUI abstractFlowElementUI = (AbstractFlowElementUI) flowUI;
			Point position = abstractFlowElementUI.getPosition();
			toWrite.append(xmlWriter.startTag("visual"));
			if (position != null) {
				String posStr = position.x + "," + position.y;
				toWrite.append(xmlWriter.tagWithAttr("position",
						"x", Integer.toString(position.x), "y",
						Integer.toString(position.y)));
			}
			if (abstractFlowElementUI.isLineColorModified()) {
				toWrite.append(xmlWriter.tagValue(LINE_COLOR, SwingUtils
						.toHTMLString(abstractFlowElementUI.getLineColor())));
			}
			if (abstractFlowElementUI.isTextColorModified()) {
				toWrite.append(xmlWriter.tagValue(TEXT_COLOR, SwingUtils
						.toHTMLString(abstractFlowElementUI.getTextColor())));
			}
			if (abstractFlowElementUI.isFillColorModified()) {
				toWrite.append(xmlWriter.tagValue(FILL_COLOR, SwingUtils
						.toHTMLString(abstractFlowElementUI.getFillColor())));
			}
			// Called before the closing visual tag, so anything a subclass writes here is nested
			// inside visual.
			writeVisualProperties(xmlWriter, flowUI, toWrite, cxt);
			toWrite.append(xmlWriter.endTag("visual"));
		}
	}

	/**
	 * Empty hook for subclasses to write extra visual properties.
	 */
	protected void writeVisualProperties(MessageFlowXML xmlWriter,
			FlowElementUI flowUI, StringBuffer toWrite, SerializationContext cxt) {
	}

	/**
	 * The model is read before the UI. CompositeFlowElementXML.readFlowElementUI depends on this
	 * order, because it uses the composite model that readFlowElement installed.
	 */
	public void read(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, FlowElementUI flowUI,
			ProcessMessageFlowModel model, SerializationContext cxt)
			throws SerialException {
		readFlowElement(xmlReader, elm, flowElement, model, cxt);
		readFlowElementUI(xmlReader, elm, flowUI, cxt);
	}

	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		// DOM getAttribute returns an empty string, not null, for a missing attribute.
		String uid = elm.getAttribute("uid");
		String instanceName = elm.getAttribute("name");
		if (instanceName == null || instanceName.equals("")) {
		}
		String label = MessageFlowXML.getSingleChildElementValue(elm, "label");
		String desc = MessageFlowXML.getSingleChildElementValue(elm,
				"description");

		flowElement.setUID(uid);
		flowElement.setInstanceName(instanceName);
		flowElement.setLabel(label);
		flowElement.setDescription(desc);

		// The in and out texts are turned into formula objects by the owning model, not stored as
		// plain strings.
		flowElement.setInput(model.toFormula(MessageFlowXML
				.getSingleChildElementValue(elm, IN_TAG)));
		flowElement.setOutput(model.toFormula(MessageFlowXML
				.getSingleChildElementValue(elm, OUT_TAG)));
	}

	/**
	 * Leaves flowUI untouched when there is no visual child. A position with a missing or
	 * non-numeric x or y makes Integer.parseInt throw NumberFormatException.
	 */
	public void readFlowElementUI(MessageFlowXML xmlReader, Element elm,
			FlowElementUI flowUI, SerializationContext cxt)
			throws SerialException {
		Element visualElm = DesignElementXML.getSingleChildElement(elm,
				"visual");
		if (visualElm != null) {
			Element positionElm = DesignElementXML.getSingleChildElement(
					visualElm, "position");
			if (positionElm != null) {
				Point position = new Point(Integer.parseInt(positionElm
						.getAttribute("x")), Integer.parseInt(positionElm
						.getAttribute("y")));
				if (flowUI instanceof AbstractFlowElementUI) {
					AbstractFlowElementUI abstractFlowElementUI = (AbstractFlowElementUI) flowUI;
					abstractFlowElementUI.setPosition(position);
				}
			}
			// Each color setter is called whether or not its tag was written, and receives
			// whatever fromHTMLString returns for that tag's value.
			if (flowUI instanceof AbstractFlowElementUI) {
				AbstractFlowElementUI abstractFlowElementUI = (AbstractFlowElementUI) flowUI;
				Color color = ColorUtils
						.fromHTMLString(DesignElementXML
								.getSingleChildElementValue(visualElm,
										LINE_COLOR));
				abstractFlowElementUI.setLineColor(color);
				color = ColorUtils.fromHTMLString(DesignElementXML
						.getSingleChildElementValue(visualElm, TEXT_COLOR));
				abstractFlowElementUI.setTextColor(color);
				color = ColorUtils.fromHTMLString(DesignElementXML
						.getSingleChildElementValue(visualElm, FILL_COLOR));
				abstractFlowElementUI.setFillColor(color);
			}
			// Runs whenever visual exists, whatever the UI type, so the hook must handle UI
			// classes it does not expect.
			readVisualProperties(xmlReader, visualElm, flowUI, cxt);
		}
	}

	/**
	 * Empty hook that mirrors writeVisualProperties.
	 */
	protected void readVisualProperties(MessageFlowXML xmlReader,
			Element visualElm, FlowElementUI flowUI, SerializationContext cxt) {
	}
}
