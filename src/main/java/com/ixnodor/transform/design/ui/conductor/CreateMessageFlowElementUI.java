/*
 * Gives the create-message step one panel for choosing the message and the destination. Its
 * descriptive label takes the form Create 'name', so a message named Order yields Create 'Order',
 * and a null name yields Create 'null'.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.CreateMessageFlowElement;

public class CreateMessageFlowElementUI extends AbstractServiceFlowElementUI {

	@Override
	protected FlowElementPanel[] getFlowElementPanels(
			FlowEditor flowEditor) {
		getParentEditor().getContext();
		return new FlowElementPanel[] { 
				new CreateMessageFormatFlowElementPanel(getParentEditor().getRootModel())};
	}

	@Override
	public String getDescriptiveInfo() {
		CreateMessageFlowElement flowElm = (CreateMessageFlowElement) getFlowElement();
		return new StringBuilder().append("Create '").append(flowElm.getMessageName()).append("'").toString();
	}
}
