/*
 * A transform exception for a value a validation rule refused.
 */
package com.ixnodor.transform.runtime;

/**
 * Raised when a validation rule refuses a value.
 */
public class ValidationException extends TransformException {

    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }

}
