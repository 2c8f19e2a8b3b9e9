/*
 * Editor panel for a batch query element, which wraps a query element and adds a per-record
 * condition. The inherited query panel edits the wrapped query, and one extra formula field edits
 * the condition. Loading hands the inner query to the superclass, and saving writes the condition
 * only after the superclass update succeeds.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.conductor.BatchQueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.QueryInternalMessageFlowElement;
import com.ixnodor.transform.design.formula.ui.FormulaTextArea;
import com.ixnodor.transform.design.ui.DesignUIContext;

import javax.swing.JLabel;
import javax.swing.JPanel;

class BatchQueryInternalMessageFlowElementPanel extends QueryInternalMessageFlowElementPanel {
	
	FormulaTextArea codeTextField;
	BatchQueryInternalMessageFlowElement batchQueryFlowElement;

	
	public BatchQueryInternalMessageFlowElementPanel(ProcessMessageFlowModel model, DesignUIContext cxt) {
		super(model, cxt);
	}
	
	@Override
	void initUI(){
		super.initUI();
		codeTextField = FormulaCodePanel.createFormulaTextArea(model);
		codeTextField.setRows(1);
		
		
		JPanel conditionsPanel = CreateMessageFormatFlowElementPanel.createConditionsPanel("Condition", new JLabel("Condition Code"), codeTextField, "The condition is evaluated after each record is retrieved. If condition is false, control breaks out of the Batch Query activity (the current and subsequent records are not processed).", true);
		
		// Placed in layout row 9 across columns 1 to 5.
		add( conditionsPanel, "1, 9, 5, 9" );

		
		
		// Edits in the condition field are tracked like those in the inherited fields.
		addModificationListener(codeTextField);
		
	}

	@Override
	public void setFlowElement( FlowElement flowElm ) {
		batchQueryFlowElement = (BatchQueryInternalMessageFlowElement) flowElm;
		QueryInternalMessageFlowElement parseElm = batchQueryFlowElement.getQueryFlowElement();
		codeTextField.setText(batchQueryFlowElement.getConditionString());
		// Leaves an empty selection at the start of the loaded text.
		codeTextField.select(0, 0);
		// The superclass sees only the inner query element, while this panel keeps the wrapper so
		// it can write the condition.
		super.setFlowElement( parseElm );
	}
	
	public boolean updateFlowElement() {
		if(super.updateFlowElement()) {
			// The condition text is turned into a Formula by the root flow model. If the
			// superclass update fails, the condition is left unchanged and false is returned.
			Formula formula  = model.toFormula(codeTextField.getText());
			batchQueryFlowElement.setCondition(formula);	
			return true;
                }
		return false;
	}
	@Override
	protected boolean isOutputCollection() {
		// Tells the inherited query panel that the output is not a collection.
		return false;
	}
}
