/*
 * Checked exception carrying only a message about failed validation.
 */
package com.ixnodor.transform.swing;

/**
 * Supports general validations.
 */
public class ValidationException extends Exception {
	
    public ValidationException(String message) {
       super(message);
    }

}
