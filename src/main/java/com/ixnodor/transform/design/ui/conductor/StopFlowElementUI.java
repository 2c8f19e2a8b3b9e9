/*
 * Draws a flow's stop node as a rounded node with only an input pin, built from the element's
 * input port and that port's label, and with the element's display label as body text. The view is
 * registered with the superclass before it is returned.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.StopFlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.RoundedNodeView;

import lt.monarch.graph.view.looks.NodeViewBase;

public class StopFlowElementUI extends ControlFlowElementUI {

	public NodeViewBase createView(FlowEditor editor) {
		StopFlowElement stop = (StopFlowElement) getFlowElement();
		RoundedNodeView node = new RoundedNodeView(editor.getGraphView(), stop);
		node.setInputPin(stop.getInputPort(), stop.getInputPort().getLabel());
		node.setBodyText(stop.getLabelForDisplay());
		super.setNodeView(node);
		return node;
	}
}
