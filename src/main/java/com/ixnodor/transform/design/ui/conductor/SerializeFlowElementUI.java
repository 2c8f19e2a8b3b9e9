/*
 * Supplies the Serialize activity's editor tabs, the Serialize panel and an Options panel with
 * both the cascade checkbox and the context table, and builds a short description of the element
 * from its message name.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.SerializeFlowElement;

public class SerializeFlowElementUI extends AbstractServiceFlowElementUI {

	/**
	 * Property keys offered in the Options tab's context table.
	 */
	String[] predefinedProperties = new String[] {"encoding", "message.format", "xml.comment", "xml.escape", "line.separator"};

	protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
		getParentEditor().getContext();
		ProcessMessageFlowModel model = getParentEditor().getRootModel();
		return new FlowElementPanel[] { 
			new SerializeFlowElementPanel(model),						
			new ServiceElementOptionsPanel(model, "Options", true, true, predefinedProperties),
		};
	}

	/**
	 * For a message named Order this gives Serialize 'Order'; a null name prints as null.
	 */
	public String getDescriptiveInfo() {
		SerializeFlowElement flowElm = (SerializeFlowElement) getFlowElement();
		return "Serialize '" + flowElm.getMessageName() + "'";
	}

}
