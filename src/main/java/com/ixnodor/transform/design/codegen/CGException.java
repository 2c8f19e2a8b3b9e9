/*
 * A checked DesignerException carrying a message and, optionally, the underlying cause.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.DesignerException;

/**
 * Failure while generating code for a design element.
 */
public class CGException extends DesignerException {

    public CGException(String message) {
        super(message);
    }

    public CGException(String message, Throwable cause) {
        super(message, cause);
    }
}
