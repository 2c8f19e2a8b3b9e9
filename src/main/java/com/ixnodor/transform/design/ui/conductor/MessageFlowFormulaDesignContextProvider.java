/*
 * Builds the formula-editing context for a message flow element by taking the process model from
 * the panel it was given and pairing that model's parent with the model's variables format.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;

public class MessageFlowFormulaDesignContextProvider implements FormulaDesignContextProvider{
	
	 AbstractFlowElementPanel serviceFlowElementPanel;
	
	public MessageFlowFormulaDesignContextProvider(AbstractFlowElementPanel serviceFlowElementPanel) {
	    this.serviceFlowElementPanel = serviceFlowElementPanel;
	 }

	public FormulaDesignContext getFormulaDesignContext() {
		ProcessMessageFlowModel processModel = serviceFlowElementPanel.getProcessModel();
				DataFormat dataFormat = processModel.getVariables();
		// A new context is created on every call rather than cached, and the panel's process model
		// is looked up again each time.
		FormulaDesignContext accessibleFormats = new FormulaDesignContext(processModel.getParent(),dataFormat);
		return accessibleFormats;
	}

}
