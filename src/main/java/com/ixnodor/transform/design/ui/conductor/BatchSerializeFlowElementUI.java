/*
 * Editor UI for the batch serialize step; it supplies the batch serialize settings panel and an
 * options panel, both built on the parent editor's root flow model.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

public class BatchSerializeFlowElementUI extends SerializeFlowElementUI {

	protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
		getParentEditor().getContext();
		ProcessMessageFlowModel model = getParentEditor().getRootModel();
		return new FlowElementPanel[] { new BatchSerializeFlowElementPanel(model),
				new ServiceElementOptionsPanel(model, "Options", true, true, getPredefinedProperties()) };
	}

	/**
	 * Returns an empty array, so the options panel starts with no predefined properties.
	 */
	protected String[] getPredefinedProperties() {
		return new String[0];
	}
}
