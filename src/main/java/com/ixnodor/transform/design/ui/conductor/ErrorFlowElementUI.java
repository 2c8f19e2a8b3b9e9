/*
 * Builds the graph view for an error flow element: a rectangular node carrying the element's
 * display label, with one input pin for the element's input port labelled as that port. The node
 * is set to orientation 1 and registered as this UI's view through setNodeView before being
 * returned.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ErrorFlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.FlowRectangularNode;

import lt.monarch.graph.view.looks.NodeViewBase;

public class ErrorFlowElementUI extends ControlFlowElementUI
{

    public NodeViewBase createView(FlowEditor editor)
    {
        ErrorFlowElement elm = (ErrorFlowElement) getFlowElement();
        FlowRectangularNode node = new FlowRectangularNode(editor.getGraphView(), elm);
        node.setLabel(elm.getLabelForDisplay());
        node.addInputPin(elm.getInputPort(), elm.getInputPort().getLabel());
        node.setOrientation(1);
        super.setNodeView(node);
        return node;
    }
}
