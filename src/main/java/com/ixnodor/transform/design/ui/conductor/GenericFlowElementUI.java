/*
 * Supplies the editor panels for generic flow elements: the property-set driven
 * GenericElementPanel, then an "Options" ServiceElementOptionsPanel built on the parent editor's
 * root model.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

public class GenericFlowElementUI extends DirectedFlowElementUI
{

	protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor)
	{
		ProcessMessageFlowModel rootModel = getParentEditor().getRootModel();
		return new FlowElementPanel[]
		{
				new GenericElementPanel(flowEditor),
				new ServiceElementOptionsPanel(rootModel, "Options", false, true, null)
		};
	}

}
