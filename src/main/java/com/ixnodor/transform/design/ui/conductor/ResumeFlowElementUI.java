/*
 * Draws a resume node as a rounded node with one labelled input pin and display text, and offers
 * no configuration panels.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ResumeFlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.RoundedNodeView;

import lt.monarch.graph.view.looks.NodeViewBase;

public class ResumeFlowElementUI extends ControlFlowElementUI {

    public NodeViewBase createView(FlowEditor editor) {

        ResumeFlowElement resumeFlowElement = (ResumeFlowElement) getFlowElement();
        RoundedNodeView node = new RoundedNodeView(editor.getGraphView(), resumeFlowElement);
        node.setInputPin(resumeFlowElement.getInputPort(), resumeFlowElement.getInputPort().getLabel());
        node.setBodyText(resumeFlowElement.getLabelForDisplay());
        // The view is registered on this UI before it is returned to the editor.
        super.setNodeView(node);
        return node;
    }

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        getParentEditor().getContext();
        // An empty array means a resume node has nothing to configure.
        return new FlowElementPanel[0];
    }

    public String getDescriptiveInfo() {
        ResumeFlowElement flowElement = (ResumeFlowElement) getFlowElement();
        // Fixed text; the element's contents are not used.
        return "Resume";
    }
}
