package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.util.Location;

/**
 * An exception thrown when a function call is made with invalid arguments.
 * This can be thrown during validation, run-only or other stages.
 *
 */
public class FormulaFunctionException extends FormulaException {

    public FormulaFunctionException(String message) {
        super(message);
    }
    public FormulaFunctionException(String message, Throwable e) {
        super(message, e);
    }

    /**
     * Keeps the source span so that getMessage prefixes the start location.
     */
    public FormulaFunctionException(String message,
                            Location startLocation, Location endLocation) {
      super(message, startLocation, endLocation);
    }

    public FormulaFunctionException() {
    }

}
