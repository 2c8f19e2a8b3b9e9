/*
 * Edits a loop flow element in the flow editor. Its node is drawn with a pale yellow background,
 * its edit panel is a loop condition panel, and its context menu gains an Edit Condition action.
 * That action turns the text the user enters into a formula through the editor's root model. It
 * then stores the formula on the loop element and reports the change to the editor.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.conductor.LoopFlowElement;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.Action;

import lt.monarch.graph.view.looks.NodeViewBase;

/**
 * UI class for LoopFlowElement.
 */
public class LoopFlowElementUI extends StructuredFlowElementUI {

    public LoopFlowElementUI() {

    }

    public LoopFlowElementUI(MessageFlowModelUI model, LoopFlowElement loopElement) {
        super(model, loopElement);
    }

    public NodeViewBase createView(FlowEditor editor) {
        NodeViewBase node = super.createView(editor);
        // A pale yellow fill (RGB 255, 255, 225) set on the node returned by the superclass, which
        // sets this node apart from other structured elements.
        node.setBackground(new Color(255, 255, 225));
        return node;
    }

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        // Only one panel is offered, so the edit panel shows just the loop condition editor.
        return new FlowElementPanel[] { new LoopConditionPanel(flowEditor) };
    }

    /**
     * Construct and return the array of Actions for context menu.
     * 
     * @return Array of Action to be used for showing context menu for this element.
     */
    public Action[] getContextMenuActions(final FlowEditor editor) {
        Action editConditionAction = new ExtendedAction("Edit Condition", "/images/formulaedit16.gif") {

            {
                // The help topic is the element's type followed by " Activity", and it is resolved
                // when the action is created.
                setHelpId(getFlowElement().getType() + " Activity");
            }

            public void actionPerformed(ActionEvent e) {
                LoopFlowElement loopModel = (LoopFlowElement) getFlowElement();
                // The property pane is updated before the dialog opens, and the finally block
                // below shows it again afterwards.
                updatePropertyPane();
                try {
                    String formulaText = showConditionDialog(LoopFlowElementUI.this, loopModel.getConditionString(), editor);
                    // A null result from the dialog leaves the condition unchanged and fires no
                    // modification event.
                    if (formulaText != null) {
                        Formula formula = editor.getRootModel().toFormula(formulaText);
                        loopModel.setCondition(formula);
                        editor.fireDesignElementModified();
                    }
                }
                finally {
                    // This runs in finally, so the pane is shown again even if parsing the formula
                    // or setting the condition throws.
                    showPropertyPane();
                }
            }

        };

        // The edit action and a null entry are passed to ArrayUtils.add together with the
        // superclass actions, so the element keeps its inherited menu entries.
        return (Action[]) ArrayUtils.add(new Action[] { editConditionAction, null }, super.getContextMenuActions(editor));
    }

}
