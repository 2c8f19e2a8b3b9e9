package com.ixnodor.transform.design.swift;

/**
 * A SWIFT format definition that cannot be read or set up in the Designer, such as a missing or
 * broken header and trailer definition.
 */
public class SwiftException extends Exception {

    public SwiftException(String message) {
        super(message);
    }

    public SwiftException(String message, Throwable cause) {
        super(message, cause);
    }
}
