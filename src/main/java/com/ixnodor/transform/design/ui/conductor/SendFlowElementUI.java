/*
 * Supplies the Send activity's editor tabs: the Send panel, then an Options panel with the
 * exception-cascade checkbox off and the context properties table on, offering "input.source" as a
 * predefined property.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

public class SendFlowElementUI extends DirectedFlowElementUI {

	protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
		getParentEditor().getContext();
		ProcessMessageFlowModel model = getParentEditor().getRootModel();
		return new FlowElementPanel[] { 
			new SendFlowElementPanel(model),						
			new ServiceElementOptionsPanel(model, "Options", false, true, new String[] {"input.source"}),
		};
	}

}
