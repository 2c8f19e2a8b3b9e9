/*
 * Property panel that edits a switch case's condition. setFlowElement loads the condition text
 * with the caret at the start, and updateFlowElement parses the text through the flow editor's
 * root model and stores it, always returning true. setFlowElement must run before
 * updateFlowElement.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.SwitchCaseFlowElement;

public class SwitchCaseConditionPanel extends FormulaCodePanel {
    SwitchCaseFlowElement switchCaseFlowElement = null;

    public SwitchCaseConditionPanel(FlowEditor flowEditor) {
        super(flowEditor);
        codeLabel.setText("Condition Code" + " (Press F4 to popup formula dialog)");
    }

    /**
     * @see AbstractFlowElementPanel#setFlowElement
     */
    public void setFlowElement(FlowElement elm) {
        this.switchCaseFlowElement = (SwitchCaseFlowElement) elm;
        codeTextField.setText(switchCaseFlowElement.getConditionString());
        codeTextField.select(0, 0);
    }

    public boolean updateFlowElement() {
        // The stored condition string goes to updateModified before the new formula replaces it.
        updateModified(switchCaseFlowElement.getConditionString());

        Formula formula = this.getFlowEditor().getRootModel().toFormula(codeTextField.getText());
        this.switchCaseFlowElement.setCondition(formula);
        return true;
    }

    public String getPanelName() {
        return "Condition";
    }
}
