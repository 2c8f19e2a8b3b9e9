/*
 * Draws a flow's start node as a rounded node with only an output pin, built from the element's
 * output port and that port's label, and with the element's display label as body text. The view
 * is registered with the superclass before it is returned.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.StartFlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.RoundedNodeView;

import lt.monarch.graph.view.looks.NodeViewBase;

public class StartFlowElementUI extends ControlFlowElementUI {

	public NodeViewBase createView(FlowEditor editor) {
		StartFlowElement start = (StartFlowElement) getFlowElement();
		RoundedNodeView node = new RoundedNodeView(editor.getGraphView(), start);
		node.setOutputPin(start.getOutputPort(), start.getOutputPort().getLabel());
		node.setBodyText(start.getLabelForDisplay());
		super.setNodeView(node);
		return node;
	}
}
