/*
 * Describes an internal-format flow element and supplies one internal message panel, built on the
 * parent editor's root model with the cascading flag set to true.
 */
package com.ixnodor.transform.design.ui.conductor;

public class InternalMessageFlowElementUI extends AbstractServiceFlowElementUI {
	
	public String getDescriptiveInfo() {
		return "Internal Format";
	}
	protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
		getParentEditor().getContext();
		return new FlowElementPanel[]{new InternalMessageFlowElementPanel(getParentEditor().getRootModel(), true)};
	}
}
