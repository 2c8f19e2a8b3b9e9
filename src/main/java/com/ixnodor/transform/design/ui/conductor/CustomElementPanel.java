/*
 * Edits a custom code step in a formula code area. setFlowElement loads the element's code text
 * with the caret at the start. updateFlowElement passes the old code to updateModified, parses the
 * area's text into a Formula through the editor's root model, stores it, and always returns true.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.conductor.CustomFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;

public class CustomElementPanel extends FormulaCodePanel {

	CustomFlowElement customElement = null;

	public CustomElementPanel(FlowEditor flowEditor) {
		super(flowEditor);
		codeLabel.setText("Custom Code (Press F4 to popup formula dialog)");
	}


	public void setFlowElement(FlowElement elm) {
		customElement = (CustomFlowElement) elm;
		codeTextField.setText(customElement.getCodeString());
		codeTextField.select(0, 0);
	}
	
	public boolean updateFlowElement() {
		updateModified(customElement.getCodeString());
		Formula formula = getFlowEditor().getRootModel().toFormula(codeTextField.getText());
		customElement.setCode(formula);
		return true;
	}
}
