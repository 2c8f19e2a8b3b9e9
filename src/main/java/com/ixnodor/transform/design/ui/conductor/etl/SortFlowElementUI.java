/*
 * Supplies a single sort panel as the editor for a sort element, bound to the parent editor's root
 * model so it can resolve section variables.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.ui.conductor.DirectedFlowElementUI;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.FlowElementPanel;

public class SortFlowElementUI extends DirectedFlowElementUI {

    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        return new FlowElementPanel[] { new SortElementPanel(flowEditor, getParentEditor().getRootModel()) };
    }

}
