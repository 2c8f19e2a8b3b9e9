/*
 * FormulaException signalling incompatible arguments, built with or without a message.
 */
package com.ixnodor.transform.design.formula;

public class IncompatibleArgumentsException extends FormulaException 
{
    public IncompatibleArgumentsException(String message) {
        super(message);
    }
    public IncompatibleArgumentsException() {
    }
}
