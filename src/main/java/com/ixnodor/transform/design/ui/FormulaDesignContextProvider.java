package com.ixnodor.transform.design.ui;

/**
 * Interface for someone that can provide a FormulaDesignContext
 */
public interface FormulaDesignContextProvider {
	/**
	 * Supplies the context that formula editors use to resolve names and functions.
	 */
	public FormulaDesignContext getFormulaDesignContext() ;
}
