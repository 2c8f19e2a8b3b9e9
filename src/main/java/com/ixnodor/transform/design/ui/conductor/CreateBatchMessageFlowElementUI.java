/*
 * Gives the create-batch step two panels built on the parent editor's root model: the destination
 * panel and an options panel seeded with the predefined message.format property.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

public class CreateBatchMessageFlowElementUI extends DirectedFlowElementUI {
	
	String[] predefinedProperties = new String[] {"message.format"};
	
	@Override
	protected FlowElementPanel[] getFlowElementPanels(
			FlowEditor flowEditor) {
		getParentEditor().getContext();
		ProcessMessageFlowModel model = getParentEditor().getRootModel();
		return new FlowElementPanel[] { 
				new CreateBatchMessageFlowElementPanel(model), 
				new ServiceElementOptionsPanel(model, "Options", false, true, predefinedProperties)};
	}
}
