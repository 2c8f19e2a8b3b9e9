/*
 * Supplies two editor pages for an aggregate element: the grouping settings panel, then a mapping
 * panel whose banner says the mapping runs once per group. Both pages get the flow editor and the
 * parent editor's root model.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.conductor.DirectedFlowElementUI;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.FlowElementPanel;

public class AggregateFlowElementUI extends DirectedFlowElementUI {
   
	@Override
	protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
		ProcessMessageFlowModel model = getParentEditor().getRootModel();
		ETLMapPanel etlMapPanel = new ETLMapPanel(flowEditor,model);
		etlMapPanel.setBanner(null, "Aggregation Mapping", "Map a collection of source records to an aggregated record. Mapping would be called once for each group.");
		return new FlowElementPanel[] {
			new AggregateElementPanel(flowEditor, model),
			etlMapPanel
		};	
	}

}
