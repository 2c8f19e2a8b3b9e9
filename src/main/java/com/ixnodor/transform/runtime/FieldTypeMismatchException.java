/*
 * Signals a value of the wrong type for a field, built directly or from a message id through
 * StandardRuntimeResource; the two-argument constructor keeps the underlying cause.
 */
package com.ixnodor.transform.runtime;

/**
 * Raised when a value of the wrong type is set into a field.
 */
public class FieldTypeMismatchException extends TransformRuntimeException {

    private static final long serialVersionUID = 1L;

    public FieldTypeMismatchException(String message) {
        super(message);
    }

    public FieldTypeMismatchException(String message, Throwable detail) {
        super(message, detail);
    }

    public static FieldTypeMismatchException createFieldTypeMismatchExceptionFormatted(String messageId, String arg) {
        // The single String argument is wrapped in a one-element array so that it reaches the same
        // array form of createFormatted.
        return (FieldTypeMismatchException) StandardRuntimeResource.createFormatted(FieldTypeMismatchException.class, messageId, new Object[] { arg });
    }

    public static FieldTypeMismatchException createFieldTypeMismatchExceptionFormatted(String messageId, Object[] args) {
        return (FieldTypeMismatchException) StandardRuntimeResource.createFormatted(FieldTypeMismatchException.class, messageId, args);
    }
}
