/*
 * Supplies the editor for a map flow element: a mapping panel and an options panel, both on the
 * parent editor's root model, plus a short label quoting the mapping name.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.MapFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.DesignUIContext;

public class MapFlowElementUI extends AbstractServiceFlowElementUI {

	@Override
	protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
		DesignUIContext cxt = getParentEditor().getContext();
		ProcessMessageFlowModel model = getParentEditor().getRootModel();
		return new FlowElementPanel[]{
				new MapFlowElementPanel(model, cxt),
				new ServiceElementOptionsPanel(model, "Options", false, true, null)
		};
	}

	public String getDescriptiveInfo() {
		MapFlowElement flowElm = (MapFlowElement)this.getFlowElement();
		// A null mapping name shows as Transform 'null'.
		return "Transform '" + flowElm.getMessageMappingName() + "'";
	}
}
