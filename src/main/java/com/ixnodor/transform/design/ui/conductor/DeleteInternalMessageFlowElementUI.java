/*
 * Presents a delete-internal-message step: its summary names the deleted message, and its editor
 * is one internal-message panel built from the root model with false as the flag.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.DeleteInternalMessageFlowElement;

public class DeleteInternalMessageFlowElementUI extends InternalMessageFlowElementUI {

    public DeleteInternalMessageFlowElementUI() {
    }

    public String getDescriptiveInfo() {
        DeleteInternalMessageFlowElement flowElm = (DeleteInternalMessageFlowElement) getFlowElement();
        // For a message named Orders, the summary reads: Delete 'Orders'.
        return "Delete '" + flowElm.getInternalMessageName() + "'";
    }

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        getParentEditor().getContext();
        return new FlowElementPanel[]{
            new InternalMessageFlowElementPanel(getParentEditor().getRootModel(), false)};
    }
}
