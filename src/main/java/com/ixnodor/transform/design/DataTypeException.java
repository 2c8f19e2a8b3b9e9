/*
 * A checked DesignerException that carries only a message, with no cause.
 */
package com.ixnodor.transform.design;

/**
 * A designer type, list type or formula type that has no matching type.
 */
public class DataTypeException extends DesignerException {

    public DataTypeException(String message) {
        super(message);
    }
}
