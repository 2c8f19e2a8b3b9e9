/*
 * Supplies a formula design context for a specific table cell by row and column.
 */
package com.ixnodor.transform.design.ui;

public interface FormulaDesignContextTableCellProvider extends FormulaDesignContextProvider {
	public FormulaDesignContext getFormulaDesignContext(int row, int column);
}
