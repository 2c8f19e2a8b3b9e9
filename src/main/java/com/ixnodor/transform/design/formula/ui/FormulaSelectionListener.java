package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.formula.FunctionConfig;

/**
 * Called when the user confirms a function through Insert or a double-click, not on every list
 * selection change.
 */
public interface FormulaSelectionListener {
	/**
	 * This method is invoked when the formula is changed/selected in a UI
	 * component.
	 * 
	 * @param selectedFormula
	 */
	public void formulaSelectionChanged(FunctionConfig selectedFormula);
}
