package com.ixnodor.transform.design.formula;

/**
 * Formula exception signalling an undefined variable, with or without a message.
 */
public class UndefinedVariableException extends FormulaException{
    public UndefinedVariableException(String message) {
        super(message);
    }

    public UndefinedVariableException() {
    }
}
