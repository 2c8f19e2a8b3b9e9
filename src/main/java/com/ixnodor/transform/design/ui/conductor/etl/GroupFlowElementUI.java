/*
 * Supplies the single property panel for a group step: a GroupElementPanel built with the flow
 * editor and the parent editor's root model.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.ui.conductor.DirectedFlowElementUI;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.FlowElementPanel;

public class GroupFlowElementUI extends DirectedFlowElementUI {

    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        return new FlowElementPanel[]{new GroupElementPanel(flowEditor, getParentEditor().getRootModel())};
    }


}
