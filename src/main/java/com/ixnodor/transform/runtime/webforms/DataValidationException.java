/*
 * Checked exception carrying the text that explains a rejected form value, optionally wrapping the
 * parsing error behind it.
 */
package com.ixnodor.transform.runtime.webforms;

/**
 * Thrown by a web form data model when a submitted value does not fit its field; the message is
 * shown next to the field.
 */
public class DataValidationException extends Exception {
    public DataValidationException(String message) {
        super(message);
    }

    public DataValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
