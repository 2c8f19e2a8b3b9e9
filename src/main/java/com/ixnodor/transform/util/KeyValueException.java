package com.ixnodor.transform.util;

/**
 * Thrown when a key of a configuration section is missing or its value is not of the type asked
 * for.
 */
public class KeyValueException extends Exception {

    private static final long serialVersionUID = 1L;

    public KeyValueException(String message) {
        super(message);
    }
}
