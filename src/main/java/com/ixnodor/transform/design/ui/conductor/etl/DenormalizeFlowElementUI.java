/*
 * Supplies one editor tab for a denormalize element: a DenormalizeElementPanel built from the flow
 * editor and the parent editor's root model.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.ui.conductor.DirectedFlowElementUI;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.FlowElementPanel;

public class DenormalizeFlowElementUI extends DirectedFlowElementUI {
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        return new FlowElementPanel[]{new DenormalizeElementPanel(flowEditor, getParentEditor().getRootModel())};
    }
}
