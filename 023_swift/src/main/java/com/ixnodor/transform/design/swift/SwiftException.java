package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.runtime.TransformException;

/**
 * A SWIFT format definition that cannot be read or set up, such as a missing or broken header and
 * trailer definition. It is a TransformException, so the runtime's format loader passes it on as
 * its own failure.
 */
public class SwiftException extends TransformException {

    public SwiftException(String message) {
        super(message);
    }

    public SwiftException(String message, Throwable cause) {
        super(message, cause);
    }
}
