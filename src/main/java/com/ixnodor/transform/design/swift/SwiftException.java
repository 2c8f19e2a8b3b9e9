/*
 * Carries a message and an optional cause, and is caught wherever a SerialException is.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.serial.SerialException;

/**
 * A SWIFT format definition that cannot be read or set up, such as a missing or broken header and
 * trailer definition. It is a SerialException, so the code that reads or initializes a format
 * passes it on as a serialization failure.
 */
public class SwiftException extends SerialException {

    public SwiftException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public SwiftException(String message, Throwable cause) {
        super(message, cause);
    }
}
