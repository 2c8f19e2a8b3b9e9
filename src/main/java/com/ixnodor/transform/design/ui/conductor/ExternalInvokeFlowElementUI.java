/*
 * Presents external invoke elements: the label quotes the class reference stored as the
 * message-flow name. Its editor is a single ExternalInvokeFlowElementPanel built from the parent
 * editor's root model and context.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ExternalInvokeFlowElement;
import com.ixnodor.transform.design.ui.DesignUIContext;

public class ExternalInvokeFlowElementUI extends InvokeMessageFlowFlowElementUI {

    public String getDescriptiveInfo() {
        ExternalInvokeFlowElement flowElm = (ExternalInvokeFlowElement)getFlowElement();
        return "External Invoke '" + flowElm.getMessageFlowName() + "'";
    }

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        // The context and root model come from the parent editor rather than from the flowEditor
        // argument.
        DesignUIContext cxt = getParentEditor().getContext();
        return new FlowElementPanel[] {
            new ExternalInvokeFlowElementPanel(getParentEditor().getRootModel(), cxt)
        };
    }

}
