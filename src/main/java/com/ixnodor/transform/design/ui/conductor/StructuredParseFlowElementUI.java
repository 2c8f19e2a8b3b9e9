/*
 * Builds on the structured element UI for parse-type activities. The node gets a light yellow
 * background, and the properties show a structured-parse panel and an options panel, both over the
 * parent editor's root model. The context menu gains a go-to-definition entry ahead of the
 * inherited actions.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.LoopFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.Color;

import javax.swing.Action;

import lt.monarch.graph.view.looks.NodeViewBase;

public abstract class StructuredParseFlowElementUI extends StructuredFlowElementUI {

    public StructuredParseFlowElementUI() {
    }

    public StructuredParseFlowElementUI(MessageFlowModelUI modelUI, LoopFlowElement flowElm) {
        super(modelUI, flowElm);
    }

    public NodeViewBase createView(FlowEditor editor) {
        NodeViewBase node = super.createView(editor);
        node.setBackground(new Color(255, 255, 225)); //light yellow
        return node;
    }

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        // The result of this first call is discarded.
        getParentEditor().getContext();
        ProcessMessageFlowModel model = getParentEditor().getRootModel();
        StructuredParseMessageFlowElementPanel elementPanel = new StructuredParseMessageFlowElementPanel(model);
        // getPredefinedProperties feeds the options panel and is empty here.
        return new FlowElementPanel[]{elementPanel, new ServiceElementOptionsPanel(model, "Options", true, true, getPredefinedProperties())};
    }

    protected String[] getPredefinedProperties() {
        return new String[0];
    }

    public Action[] getContextMenuActions(FlowEditor editor) {
        // The element must be a ServiceFlowElement for this cast; a null entry separates
        // go-to-definition from the inherited list.
        Action gotoDefAction = new AbstractServiceFlowElementUI.GoToDefinitionAction(editor, (ServiceFlowElement) getFlowElement());
        return (Action[]) ArrayUtils.add(new Action[]{gotoDefAction, null}, super.getContextMenuActions(editor));
    }

}
