/*
 * Edits an if element's condition as formula text: setFlowElement loads the condition string into
 * the code field, and updateFlowElement parses the field through the root model's toFormula,
 * stores the result and always returns true.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.IfFlowElement;

public class IfConditionPanel extends FormulaCodePanel {

    IfFlowElement ifFlowElement = null;

    public IfConditionPanel( FlowEditor flowEditor ) {
        super( flowEditor );
        codeLabel.setText("Condition Code (Press F4 to popup formula dialog)");
    }

    public void setFlowElement(FlowElement elm) {
        ifFlowElement = (IfFlowElement)elm;
        codeTextField.setText( ifFlowElement.getConditionString() );
        // Selecting the empty range 0 to 0 leaves the caret at the start with nothing highlighted.
        codeTextField.select( 0, 0 );
    }

    public boolean updateFlowElement() {
        // The old condition string is passed before the new formula overwrites it.
        updateModified( ifFlowElement.getConditionString() );
        Formula formula = getFlowEditor().getRootModel().toFormula( codeTextField.getText() );
        ifFlowElement.setCondition( formula );
        return true;
    }

    public String getPanelName() {
        return "Condition";
    }
}
