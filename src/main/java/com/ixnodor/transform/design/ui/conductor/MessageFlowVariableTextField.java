/*
 * Editable combo box with formula support, whose formula context comes from the process model of
 * the owning flow element panel: the model's parent combined with its variables format.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.FormulaComboBox;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.swing.JComboBoxExt;

public class MessageFlowVariableTextField extends JComboBoxExt implements FormulaDesignContextProvider {
	private AbstractFlowElementPanel serviceFlowElementPanel;

	public MessageFlowVariableTextField(AbstractFlowElementPanel panel) {
		serviceFlowElementPanel = panel;
		FormulaComboBox.initFormulaSupport(this, this, false);
		setEditable(true);
	}

	/**
	 * The context is rebuilt on every call, so it reflects the variables the process model holds
	 * at that moment.
	 */
	public FormulaDesignContext getFormulaDesignContext() {
		ProcessMessageFlowModel processModel = serviceFlowElementPanel.getProcessModel();
		DataFormat df = processModel.getVariables();
		FormulaDesignContext accessibleFormats = new FormulaDesignContext(processModel.getParent(), df);
		return accessibleFormats;
	}
}
