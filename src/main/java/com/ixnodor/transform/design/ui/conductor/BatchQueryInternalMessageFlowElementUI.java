/*
 * Node UI for a batch query loop element. It tints the node pale yellow, supplies an element panel
 * plus an options panel, and puts a go-to-definition entry in front of the inherited context-menu
 * actions.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.LoopFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.Color;

import javax.swing.Action;

import lt.monarch.graph.view.looks.NodeViewBase;

public class BatchQueryInternalMessageFlowElementUI extends StructuredFlowElementUI {


    /**
     * Property names the options panel offers in advance.
     */
    static String[] predefinedProperties = {"datasource.name"}; // NOI18N

    public BatchQueryInternalMessageFlowElementUI() {
    }

    public BatchQueryInternalMessageFlowElementUI(MessageFlowModelUI modelUI, LoopFlowElement flowElm) {
        super(modelUI, flowElm);
    }

    @Override
    public NodeViewBase createView(FlowEditor editor) {
        NodeViewBase node = super.createView(editor);
        node.setBackground(new Color(255, 255, 225));
        return node;
    }


    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        // Both panels use the parent editor's context and root model rather than the flowEditor
        // argument.
        DesignUIContext cxt = getParentEditor().getContext();

        ProcessMessageFlowModel model = getParentEditor().getRootModel();
        BatchQueryInternalMessageFlowElementPanel elementPanel = new BatchQueryInternalMessageFlowElementPanel(model, cxt);
        return new FlowElementPanel[]{
                    elementPanel,
                    new ServiceElementOptionsPanel(model, "Options",
                    false, true, predefinedProperties)
                };
    }

    @Override
    public Action[] getContextMenuActions(FlowEditor editor) {
        // The flow element must be a ServiceFlowElement, or this cast throws ClassCastException.
        Action gotoDefAction = new AbstractServiceFlowElementUI.GoToDefinitionAction(editor,
                (ServiceFlowElement) getFlowElement());

        Action[] actions = new Action[2];
        // The go-to-definition action comes first; ArrayUtils.add then appends the superclass's
        // actions.
        actions[0] = gotoDefAction;
        return (Action[]) ArrayUtils.add(actions, super.getContextMenuActions(editor));
    }
}
