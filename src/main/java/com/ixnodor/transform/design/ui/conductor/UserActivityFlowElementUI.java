/*
 * Builds the graph view and the property panels for a user activity element. createView makes a
 * node with one input pin for the element's input port and one output pin per output port. Its
 * body shows the element's icon and display label. The node is stored as this UI's view and then
 * returned. The dialog gets two tabs, actions first and user input second.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.UserActivityFlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.OwnNodeView;

import java.util.List;

import javax.swing.Icon;

import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.view.utils.TextBlockWithIcon;

public class UserActivityFlowElementUI extends ControlFlowElementUI {
    public NodeViewBase createView(FlowEditor editor) {
        UserActivityFlowElement elm = (UserActivityFlowElement) getFlowElement();
        OwnNodeView node = new OwnNodeView(editor.getGraphView(), elm);
        node.setInputPin(elm.getInputPort(), elm.getInputPort().getLabel());
        List outputPorts = elm.getOutputPorts();
        // Pins follow the order of getOutputPorts, so reordering that list changes the pin order
        // on the node.
        for (int i = 0; i < outputPorts.size(); i++) {
            Port outputPort = (Port) outputPorts.get(i);
            node.addOutputPin(outputPort, outputPort.getLabel());
        }

        Icon icon = FlowElementManager.getFlowElementManager().getImage(elm);
        TextBlockWithIcon body = new TextBlockWithIcon(icon, elm.getLabelForDisplay());
        node.setBody(body);

        // Records the node as this UI's view before it is handed back to the editor.
        super.setNodeView(node);

        return node;
    }

    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        UserActivityFlowElement flowElement = (UserActivityFlowElement) getFlowElement();

        FlowElementPanel[] panels =
        { new UserActionsPanel(flowEditor), new UserInputPanel() };
        return panels;
    }

}
