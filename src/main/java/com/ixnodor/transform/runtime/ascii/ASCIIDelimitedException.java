/*
 * Marks a delimited layout error as a transform exception in phase Input with type Parsing.
 */
package com.ixnodor.transform.runtime.ascii;

import com.ixnodor.transform.runtime.TransformException;

/**
 * An error in the layout of delimited input: a record with the wrong number of fields, or a
 * quoted field that is not closed.
 */
public class ASCIIDelimitedException extends TransformException {

    private static final long serialVersionUID = 1L;

    public ASCIIDelimitedException(String message) {
        super(message);
        // Set on every instance, so handlers can tell layout errors from conversion or validation
        // errors.
        setErrorPhase("Input");
        setErrorType("Parsing");
    }
}
