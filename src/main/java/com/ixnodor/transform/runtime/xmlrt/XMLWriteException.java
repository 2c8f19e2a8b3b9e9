/*
 * Carries a message and optional cause to TransformException; getMessage returns the inherited
 * message unchanged.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.TransformException;

public class XMLWriteException extends TransformException {
    public XMLWriteException(String message) {
        super(message);
    }
    public XMLWriteException(String message, Throwable e) {
        super(message, e);
    }
    public String getMessage() {
        String message = super.getMessage();
        return message;
    }
}
