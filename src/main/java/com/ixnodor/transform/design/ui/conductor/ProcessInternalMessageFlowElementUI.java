/*
 * Node UI for a process step: it labels the node with the internal message name and edits it
 * through a single ProcessFlowElementPanel with cascading support switched on.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ProcessInternalMessageFlowElement;

public class ProcessInternalMessageFlowElementUI extends InternalMessageFlowElementUI {

    public String getDescriptiveInfo() {
        ProcessInternalMessageFlowElement flowElm = (ProcessInternalMessageFlowElement) getFlowElement();
        // For a message named Orders this reads Process 'Orders'.
        return "Process '" + flowElm.getInternalMessageName() + "'";
    }

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        getParentEditor().getContext();
        return new FlowElementPanel[] {
                    new ProcessFlowElementPanel(getParentEditor().getRootModel(), true)
                };
    }
}
