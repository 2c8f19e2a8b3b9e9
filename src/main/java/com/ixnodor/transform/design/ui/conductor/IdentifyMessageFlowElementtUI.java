/*
 * Supplies a single editing panel for an identify-message element, built on the parent editor's
 * root model; the flowEditor argument is not used.
 */
package com.ixnodor.transform.design.ui.conductor;

public class IdentifyMessageFlowElementtUI extends DirectedFlowElementUI {

    public IdentifyMessageFlowElementtUI() {
    }

    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        getParentEditor().getContext();
        return new FlowElementPanel[] {
                new IdentifyMessageFlowElementPanel(getParentEditor().getRootModel() )};
    }

}
