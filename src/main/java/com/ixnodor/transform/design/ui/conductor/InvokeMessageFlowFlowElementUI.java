/*
 * Flow element UI for invoke steps. Its summary reads "Invoke '<flow name>'", and its properties
 * editor shows an invoke panel followed by an options panel, both built on the parent editor's
 * root model.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.InvokeMessageFlowFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.DesignUIContext;

public class InvokeMessageFlowFlowElementUI extends AbstractServiceFlowElementUI {

	public String getDescriptiveInfo() {
		InvokeMessageFlowFlowElement flowElm = 
									(InvokeMessageFlowFlowElement) getFlowElement();
		
		// A flow named Orders gives "Invoke 'Orders'"; a null name gives "Invoke 'null'".
		return "Invoke '" + flowElm.getMessageFlowName() + "'";
	}
	
	protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
		DesignUIContext cxt = getParentEditor().getContext();
		ProcessMessageFlowModel model = getParentEditor().getRootModel();
		
		return new FlowElementPanel[] {
			new InvokeMessageFlowFlowElementPanel(model, cxt),
			new ServiceElementOptionsPanel(model, "Options", true, true, null)
		};
	}
}
