/*
 * UI for the output format flow element; it shows one OutputFormatFlowElementPanel built on the
 * parent editor's root model.
 */
package com.ixnodor.transform.design.ui.conductor;

public class OutputFormatFlowElementUI extends AbstractServiceFlowElementUI {

    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        getParentEditor().getContext();

        return new FlowElementPanel[] {
                new OutputFormatFlowElementPanel(getParentEditor().getRootModel())
        };
    }
}
