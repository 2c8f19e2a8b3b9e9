/*
 * Supplies the editor panels for a reformat element: an input and output panel followed by a field
 * map panel, both bound to the parent editor's root model.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.conductor.DirectedFlowElementUI;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.FlowElementPanel;

public class ReformatFlowElementUI extends DirectedFlowElementUI {

    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        // Both panels share the root model, so they resolve variables against the same flow.
        ProcessMessageFlowModel rootModel = getParentEditor().getRootModel();
        return new FlowElementPanel[] { new ReformatElementPanel(flowEditor, rootModel),
                new ETLMapPanel(flowEditor, rootModel) };
    }
}
