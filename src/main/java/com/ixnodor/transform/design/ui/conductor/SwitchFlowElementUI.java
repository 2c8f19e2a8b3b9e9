/*
 * Supplies the context-menu actions for a switch element in the message flow editor. The menu
 * lists "Add Case", then "Add Default Case", then an empty slot, then the actions inherited from
 * the structured element UI. Both add actions build a new element through the editor's flow
 * element manager under the name "Case" and insert it through the structured editor. The default
 * variant also flags the new case as default and labels it "Default" before inserting it.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.SwitchCaseFlowElement;
import com.ixnodor.transform.design.conductor.SwitchFlowElement;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class SwitchFlowElementUI extends StructuredFlowElementUI {

    public SwitchFlowElementUI(){

    }

    public SwitchFlowElementUI(MessageFlowModelUI modelUI, SwitchFlowElement flowElm) {
        super(modelUI, flowElm);
    }

    @Override
    public Action[] getContextMenuActions(FlowEditor editor) {
        // The editor must be a MessageFlowEditor or this cast throws ClassCastException. It is
        // held in a final local so the anonymous actions can reach its element manager when they
        // are clicked later.
        final MessageFlowEditor edit = (MessageFlowEditor)editor;
        Action addCaseAction =  new ExtendedAction("Add Case", EmptyIcon.DEFAULT, (char)0) {
            {
                setHelpId("Switch Activity");
            }
            public void actionPerformed(ActionEvent e) {
                SwitchFlowElement flowElm = (SwitchFlowElement) SwitchFlowElementUI.this.getFlowElement();
                flowElm.getStructuredFlowModel();
                // The manager's result for "Case" is cast to SwitchCaseFlowElement, so that name
                // must yield a case element or the click throws ClassCastException.
                SwitchCaseFlowElement messageCaseElm = (SwitchCaseFlowElement)edit.getFlowElementManager().createFlowElement("Case");
                SwitchFlowElementUI.this.getStructuredEditor().addNewFlowElement(messageCaseElm, null);
            }
        };
        Action addDefaultAction =  new ExtendedAction("Add Default Case", EmptyIcon.DEFAULT, (char)0) {
            {
                setHelpId("Switch Activity");
            }
            public void actionPerformed(ActionEvent e) {
                SwitchFlowElement flowElm = (SwitchFlowElement) SwitchFlowElementUI.this.getFlowElement();
                flowElm.getStructuredFlowModel();
                SwitchCaseFlowElement messageCaseElm = (SwitchCaseFlowElement)edit.getFlowElementManager().createFlowElement("Case");
                // The default flag and label are set before insertion, so the element is already a
                // default case when the editor receives it.
                messageCaseElm.setDefault(true);
                messageCaseElm.setLabel("Default");
                SwitchFlowElementUI.this.getStructuredEditor().addNewFlowElement(messageCaseElm, null);
            }
        };
        SwitchFlowElement flowElm = (SwitchFlowElement) getFlowElement();
        // The enabled state is computed once, when the menu is built. After a default case is
        // added, the next menu built for this switch shows the action disabled, so at most one
        // default can be added through this menu.
        if(flowElm.hasDefaultCase())
            addDefaultAction.setEnabled(false);
        // the third slot is left empty before the inherited actions
        return (Action[])ArrayUtils.add(new Action[]{addCaseAction, addDefaultAction, null}, super.getContextMenuActions(editor));
    }


}
