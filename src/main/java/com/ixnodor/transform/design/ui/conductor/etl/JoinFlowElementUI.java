/*
 * Supplies the editor panels for a join flow element, in this order: input/output, join condition
 * details, ETL map and options, all built on the parent editor's root model. The input/output and
 * details panels are linked to each other.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.conductor.DirectedFlowElementUI;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.FlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.ServiceElementOptionsPanel;

public class JoinFlowElementUI extends DirectedFlowElementUI {

    public JoinFlowElementUI() {
    }

    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        ProcessMessageFlowModel rootModel = getParentEditor().getRootModel();
        JoinInputOutputPanel joinInputOutputPanel = new JoinInputOutputPanel(flowEditor, rootModel); 
        JoinDetailsPanel joinDetailsPanel = new JoinDetailsPanel(flowEditor, rootModel, joinInputOutputPanel);
        // The details panel receives the input/output panel in its constructor, so the reverse
        // link can only be set through this setter once both exist.
        joinInputOutputPanel.setJoinDetailsPanel(joinDetailsPanel); 
        return new FlowElementPanel[] {
                joinInputOutputPanel,
                joinDetailsPanel,
                new ETLMapPanel(flowEditor, rootModel), 
                new ServiceElementOptionsPanel(rootModel, "Options", false, true, null), 
         };
    }

}
