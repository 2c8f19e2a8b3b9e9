/*
 * An unchecked exception for reading a null field through a typed getter, built from message ids.
 */
package com.ixnodor.transform.runtime;

/**
 * Raised when a field that is null is read through a typed getter.
 */
public class TransformNullValueException extends TransformRuntimeException {

    private static final long serialVersionUID = 1L;

    public TransformNullValueException(String message) {
        super(message);
    }

    public static TransformNullValueException createTransformNullValueExceptionFormatted(String messageId) {
        // Both short overloads wrap their arguments in an array and delegate to the array form,
        // which builds the exception through StandardRuntimeResource.
        return createTransformNullValueExceptionFormatted(messageId, new Object[0]);
    }

    public static TransformNullValueException createTransformNullValueExceptionFormatted(String messageId, String arg) {
        return createTransformNullValueExceptionFormatted(messageId, new Object[] { arg });
    }

    public static TransformNullValueException createTransformNullValueExceptionFormatted(String messageId, Object[] args) {
        return (TransformNullValueException) StandardRuntimeResource.createFormatted(TransformNullValueException.class, messageId, args);
    }
}
