/*
 * Checked exception with an optional message, so callers must catch or declare it.
 */
package com.ixnodor.transform.design.ui;

@SuppressWarnings("serial")
public class FieldValidationException extends Exception
{
    public FieldValidationException () {
        super ();
    }

    public FieldValidationException (String message) {
        super (message);
    }
}
