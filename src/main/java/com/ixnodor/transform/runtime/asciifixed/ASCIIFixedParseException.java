/*
 * Exception type for fixed-width parse failures, created through the resource factories.
 * getMessage returns the inherited message unchanged.
 */
package com.ixnodor.transform.runtime.asciifixed;

import com.ixnodor.transform.runtime.TransformException;

public class ASCIIFixedParseException extends TransformException {

    public ASCIIFixedParseException(String message) {
        super(message);
    }

    public ASCIIFixedParseException(String message,Exception ex) {
        super(message, ex);
    }
    public String getMessage() {
        String message = super.getMessage();
        return message;
    }
}
