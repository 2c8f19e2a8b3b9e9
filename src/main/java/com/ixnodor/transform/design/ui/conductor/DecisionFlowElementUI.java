/*
 * Draws a decision element as a graph node with one input pin, one output pin for each output port
 * in list order, and a body showing the element's display label in the shared node font. The node
 * is registered with the superclass. It also supplies a single Branches panel for editing cases,
 * and it ignores task icons because the node has no place to show one.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.DecisionFlowElement;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.ui.conductor.monarch.OwnNodeView;

import java.util.List;

import javax.swing.Icon;

import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.utils.TextBlock;

public class DecisionFlowElementUI extends AbstractFlowElementUI {

    public DecisionFlowElementUI() {

    }

    @Override
    public NodeViewBase createView(FlowEditor editor) {
        // The cast requires the element behind this UI to be a DecisionFlowElement.
        DecisionFlowElement elm = (DecisionFlowElement) getFlowElement();
        OwnNodeView node = new OwnNodeView(editor.getGraphView(), elm);
        node.setInputPin(elm.getInputPort(), elm.getInputPort().getLabel());
        List outputPorts = elm.getOutputPorts();
        for (int i = 0; i < outputPorts.size(); i++) {
            Port outputPort = (Port) outputPorts.get(i);
            node.addOutputPin(outputPort, outputPort.getLabel());
        }
        TextBlock body = new TextBlock(elm.getLabelForDisplay());
        body.setHorizontalAlignment(1);
        body.setVerticalAlignment(1);
        body.setFont(OwnNodeView.nodeFont);
        node.setBody(body);
        super.setNodeView(node);
        return node;
    }

    protected void setActivityTaskIcon(Icon icon) {
        // Decision does not have a task icon.
    }

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        return new FlowElementPanel[]{new DecisionElementPanel(flowEditor, "Branches")};
    }
}
