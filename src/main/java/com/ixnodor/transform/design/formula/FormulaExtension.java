package com.ixnodor.transform.design.formula;

/**
 * An interface to allow plugins to declare custom formula functions.
 */
public interface FormulaExtension {
    /**
     * Returns an array of function config objects.
     * @return an array of function config objects.
     */
    public FunctionConfig[] getFunctions();
}
