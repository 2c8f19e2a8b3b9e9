/*
 * Exception type for fixed-width write failures, built with a message and an optional cause.
 */
package com.ixnodor.transform.runtime.asciifixed;

import com.ixnodor.transform.runtime.TransformException;

public class ASCIIFixedWriteException extends TransformException {

    public ASCIIFixedWriteException(String message) {
        super(message);
    }

    public ASCIIFixedWriteException(String message,Exception ex) {
        super(message, ex);
    }


}
