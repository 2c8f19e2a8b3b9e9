/*
 * Edits a loop step's initializer, condition and increment code in three formula text areas
 * created for the flow editor. setFlowElement loads the element's strings into the areas, and
 * updateFlowElement parses each text through the root model's toFormula and stores the result,
 * always returning true. In a read-only editor all three areas are non-editable, and all three are
 * registered as modification sources.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.LoopFlowElement;
import com.ixnodor.transform.design.formula.ui.FormulaTextArea;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JLabel;

public class LoopConditionPanel extends FlowElementPanel {

	LoopFlowElement loopFlowElement = null;

	FormulaTextArea conditionTextField;
	FormulaTextArea initTextField;
	FormulaTextArea incrementTextField;
	
	private FlowEditor flowEditor;
	private boolean readOnly;

	public LoopConditionPanel(FlowEditor flowEditor) {
		this.flowEditor = flowEditor;
		// Read once here, so a later change to the editor's read-only state does not affect this
		// panel.
		readOnly = flowEditor.isReadOnly();
		
		conditionTextField = FormulaCodePanel.createFormulaTextArea(flowEditor);
		initTextField = FormulaCodePanel.createFormulaTextArea(flowEditor);
		incrementTextField = FormulaCodePanel.createFormulaTextArea(flowEditor);
		
		// Layout failures are logged at debug level and swallowed; the editability and listener
		// setup below still run.
		try {
			initUI();
		} catch (Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
		
		if (readOnly) {
			initTextField.setEditable(false);
			conditionTextField.setEditable(false);	
			incrementTextField.setEditable(false);
		}
		
		addModificationListener(conditionTextField);
		addModificationListener(initTextField);
		addModificationListener(incrementTextField);
	}
	
	public FlowEditor getFlowEditor() {
		return flowEditor;
	}
	
	/**
	 * Labels sit in rows 1, 5 and 9. Each area spans columns 1 to 3 in its own fill row (3, 7 and
	 * 11), so the three areas share the leftover height.
	 */
	void initUI() {
		double sizes[][] = {
			{12, TableLayout.PREFERRED, 10, 
								TableLayout.FILL, 12},
			{12, TableLayout.PREFERRED, 2, TableLayout.FILL, 10, 
								TableLayout.PREFERRED, 2, TableLayout.FILL,
								10, TableLayout.PREFERRED, 2, TableLayout.FILL, 12
			}
		};
		setLayout(new TableLayout(sizes));

		add(new JLabel("Initializer Code"), "1, 1");
		add(initTextField, "1, 3, 3, 3");
		add(new JLabel("Condition Code"), "1, 5");
		add(conditionTextField, "1, 7, 3, 7");
		add(new JLabel("Increment Code"), "1, 9");
		add(incrementTextField, "1, 11, 3, 11");
	}

	/**
	 * The cast requires a LoopFlowElement, and this must run before updateFlowElement, which
	 * writes through loopFlowElement.
	 */
	public void setFlowElement(FlowElement elm) {
		loopFlowElement = (LoopFlowElement) elm;
		initTextField.setText(loopFlowElement.getInitString());
		// Clears any selection and places the caret at the start of the loaded text.
		initTextField.select(0, 0);
		
		conditionTextField.setText(loopFlowElement.getConditionString());
		conditionTextField.select(0, 0);
		
		incrementTextField.setText(loopFlowElement.getIncrementString());
		incrementTextField.select(0, 0);
	}

	public boolean updateFlowElement() {
		loopFlowElement.setInit(toFormula(initTextField.getText()));
		loopFlowElement.setCondition(toFormula(conditionTextField.getText()));
		loopFlowElement.setIncrement(toFormula(incrementTextField.getText()));
		return true;
	}
	
	/**
	 * Parsing is delegated to the editor's root model, so the text is converted with that model's
	 * rules.
	 */
	Formula toFormula(String text) {
		return getFlowEditor().getRootModel().toFormula(text);
	}
	
	public String getPanelName() {
		return "Loop Parameters";
	}
}
