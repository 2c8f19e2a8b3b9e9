/*
 * Flow element UI for normalize elements whose editor has one panel, a NormalizeElementPanel built
 * from the parent editor's root process model.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.ui.conductor.DirectedFlowElementUI;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.FlowElementPanel;

public class NormalizeFlowElementUI extends DirectedFlowElementUI {

    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        return new FlowElementPanel[] { new NormalizeElementPanel(flowEditor, getParentEditor().getRootModel()) };
    }

}
