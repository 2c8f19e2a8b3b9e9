/*
 * Builds the graph view for a terminate element: a rectangular node labelled with the element's
 * display label and a single input pin bound to the element's input port. The node is registered
 * with setNodeView and also returned, so the editor and this UI share the same view.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.TerminateFlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.FlowRectangularNode;

import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.looks.RectangularPin;

public class TerminateFlowElementUI extends ControlFlowElementUI {

  public NodeViewBase createView(FlowEditor editor){
   TerminateFlowElement elm = (TerminateFlowElement)getFlowElement();
   FlowRectangularNode node = new FlowRectangularNode(editor.getGraphView(), elm);
   node.setLabel(elm.getLabelForDisplay());
    node.addInputPin(elm.getInputPort(), elm.getInputPort().getLabel());
    node.setOrientation(2);
    RectangularPin pin = (RectangularPin)(Object)node.getPins()[0];
   super.setNodeView(node);
   return node;
 }
}
