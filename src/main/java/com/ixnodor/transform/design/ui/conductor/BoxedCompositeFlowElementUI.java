/*
 * Draws a composite flow element as a box that embeds a full nested flow editor, so the
 * composite's inner flow is shown and edited inside its own node. createView builds the node,
 * wraps a new MessageFlowEditor on the model of this element's model UI in a component block, and
 * adds one pin per input and output port. It then copies the outer editor's zoom, restores the
 * nested editor's UI and registers the node as this UI's view.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.CompositeFlowElement;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.ui.conductor.monarch.FlowRectangularNode;
import com.ixnodor.transform.design.ui.conductor.monarch.FlowRectangularPin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import lt.monarch.graph.swing.JComponentBlock;
import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.looks.RectangularNode;
import lt.monarch.graph.view.looks.RectangularPin;

public class BoxedCompositeFlowElementUI extends CompositeFlowElementUI {

	public BoxedCompositeFlowElementUI() {
		super();
	}

	public BoxedCompositeFlowElementUI(MessageFlowModelUI modelUI,
			CompositeFlowElement flowElm) {
		super(modelUI, flowElm);
	}

	public NodeViewBase createView(final FlowEditor editor) {
		final RectangularNode node = new FlowRectangularNode(
				editor.getGraphView(), getFlowElement()) {
			// The pin color is chosen from the label: a label that parses to an integer from 0 to
			// 5 picks that entry, so " 1 " trims to 1 and gives light green. A non-numeric label,
			// or an index such as 7, throws; the exception is swallowed and the pin stays light
			// blue.
			protected RectangularPin createPinFor(Object pin, String label) {
				RectangularPin pinView = new FlowRectangularPin(this, pin);
				pinView.setLabel(label);
				Color c = new Color(200, 200, 255); //light blue
				try {
					int index = Integer.parseInt(label.trim());
					Color[] colors = new Color[] { 
							new Color(255,200,200), 
							new Color(200,255,200),
							new Color(255,200,200),
							new Color(255,250,200),
							Color.blue,
							Color.gray};
					c = colors[index];
				} catch (Exception e) {
				}
				pinView.setBackground(c);
				return pinView;
			}
		};
		// The graph panel must exist, because the embedded component block is built on it.
		logassert(editor.getGraphPanel() != null, "Graph panel is null");
		JComponentBlock body = new JComponentBlock(editor.getGraphPanel());
		body.setInsets(new Insets(0, 0, 0, 0));
		MessageFlowEditor boxedEditor = new MessageFlowEditor(editor.getSettings());
		boxedEditor.setBackground(MessageFlowEditor.GRAPH_PANEL_BACKGROUND);

		boxedEditor.setBorder(new EmptyBorder(4, 4, 4, 4));
		boxedEditor.setModel(super.getModelUI().getModel(), editor
				.getMessageFlowUI(), editor.getContext());
		JPanel c = body.getContentPane();
		c.setLayout(new BorderLayout());
		c.add(BorderLayout.CENTER, boxedEditor);
		node.setBody(body);
		node.setOrientation(2);
		List inputPorts = elm.getInputPorts();
		for (int i = 0; i < inputPorts.size(); i++) {
			Port port = (Port) inputPorts.get(i);
			node.addInputPin(port, port.getLabel());
		}
		List outputPorts = elm.getOutputPorts();
		for (int i = 0; i < outputPorts.size(); i++) {
			Port port = (Port) outputPorts.get(i);
			node.addOutputPin(port, port.getLabel());
		}
		boxedEditor.setZoomFactor(editor.getZoomFactor());	
		boxedEditor.restoreUI();
		super.setNodeView(node);
		return node;
	}
}
