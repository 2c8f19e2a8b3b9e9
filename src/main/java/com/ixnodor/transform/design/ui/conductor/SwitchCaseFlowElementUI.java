/*
 * Manages one case inside a switch as a structured node whose output port is disabled. It adds a
 * condition panel and an Edit Condition menu action. The default case gets no panel and a disabled
 * action.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.conductor.SwitchCaseFlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.StructuredRectangularNode;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import lt.monarch.graph.view.looks.NodeViewBase;

public class SwitchCaseFlowElementUI extends StructuredFlowElementUI {

    public SwitchCaseFlowElementUI() {
        super();
    }

    public SwitchCaseFlowElementUI(MessageFlowModelUI modelUI, SwitchCaseFlowElement flowElm) {
        super(modelUI, flowElm);
    }

    /**
     * @see StructuredFlowElementUI#createView
     */
    public NodeViewBase createView(FlowEditor editor) {
        StructuredRectangularNode node = (StructuredRectangularNode) super.createView(editor);
        node.setOutputEnabled(false);
        return node;
    }

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        SwitchCaseFlowElement caseModel = (SwitchCaseFlowElement) getFlowElement();
        if (caseModel.isDefault()) {
            // The default case has no condition to edit, so it gets no panels.
            return new FlowElementPanel[]{};
        }
        return new FlowElementPanel[]{new SwitchCaseConditionPanel(flowEditor)};
    }

    public Action[] getContextMenuActions(final FlowEditor editor) {
        Action editConditionAction = new ExtendedAction("Edit Condition", "/images/formulaedit16.gif") {
            {
                setHelpId(getFlowElement().getType() + " Activity");
            }

            public void actionPerformed(ActionEvent e) {
                SwitchCaseFlowElement caseModel = (SwitchCaseFlowElement) getFlowElement();
                // The property pane is updated before the dialog and shown again in the finally
                // block, even if the dialog throws; a null result leaves the condition unchanged.
                updatePropertyPane();
                try {
                    String formulaText = showConditionDialog(SwitchCaseFlowElementUI.this, caseModel.getConditionString(), editor);
                    if (formulaText != null) {
                        Formula formula = editor.getRootModel().toFormula(formulaText);
                        caseModel.setCondition(formula);
                    }
                } finally {
                    showPropertyPane();
                }
            }
        };
        SwitchCaseFlowElement caseModel = (SwitchCaseFlowElement) getFlowElement();
        if (caseModel.isDefault()) {
            // Disabled rather than removed, so the entry still appears in the menu.
            editConditionAction.setEnabled(false);
        }
        // Order: Edit Condition, separator, then the structured and inherited actions.
        return (Action[]) ArrayUtils.add(new Action[]{editConditionAction, null}, super.getContextMenuActions(editor));
    }

}
