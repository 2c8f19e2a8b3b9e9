/*
 * Supplies a single input-format panel bound to the parent editor's root model.
 */
package com.ixnodor.transform.design.ui.conductor;

public class InputFormatFlowElementUI extends AbstractServiceFlowElementUI{
	protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
		getParentEditor().getContext();
		return new FlowElementPanel[]{new InputFormatFlowElementPanel(getParentEditor().getRootModel())};
	}
}
