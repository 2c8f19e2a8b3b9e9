/*
 * Checked exception with a message and an optional cause; RuntimeElementFactory.create declares
 * it.
 */
package com.ixnodor.transform.runtime.factory;

/**
 * Raised when a runtime element factory cannot create an element.
 */
public class CreateException extends Exception {
    public CreateException(String message) {
        super(message);
    }

    public CreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
