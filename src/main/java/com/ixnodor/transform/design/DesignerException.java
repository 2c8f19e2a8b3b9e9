/*
 * A checked exception with the three usual constructors (none, a message, or a message and a
 * cause), each passing straight to Exception.
 */
package com.ixnodor.transform.design;

/**
 * Base of the checked exceptions that the Designer raises while it loads, edits, checks or
 * generates a cartridge.
 */
public class DesignerException extends Exception {

    public DesignerException() {
    }

    public DesignerException(String message) {
        super(message);
    }

    public DesignerException(String message, Throwable cause) {
        super(message, cause);
    }
}
