package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.DataField;

/**
 * The Listener interface for getting variable selection events.
 */
public interface VariableSelectionListener {
	/**
	 * Called when a variable is picked for insertion.
	 */
	public void variableSelectionChanged(DataField field,
			boolean alternateInsertion);
}
