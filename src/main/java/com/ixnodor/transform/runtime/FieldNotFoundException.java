/*
 * Signals a missing field by index or by name. Besides the plain message constructor, static
 * factories build the exception from a message id and arguments through StandardRuntimeResource.
 */
package com.ixnodor.transform.runtime;

/**
 * Raised when a data object has no field of the given index or name.
 */
public class FieldNotFoundException extends TransformRuntimeException {

    private static final long serialVersionUID = 1L;

    public FieldNotFoundException(String message) {
        super(message);
    }

    /**
     * Formats the message with the given message id and returns the exception.
     */
    public static FieldNotFoundException createFieldNotFoundExceptionFormatted(String messageId) {
        // The cast relies on createFormatted building an instance of the class passed in; the
        // overloads differ only in how the arguments are packed.
        return (FieldNotFoundException) StandardRuntimeResource.createFormatted(FieldNotFoundException.class, messageId);
    }

    public static FieldNotFoundException createFieldNotFoundExceptionFormatted(String messageId, String arg) {
        return (FieldNotFoundException) StandardRuntimeResource.createFormatted(FieldNotFoundException.class, messageId, new Object[] { arg });
    }

    public static FieldNotFoundException createFieldNotFoundExceptionFormatted(String messageId, Object[] args) {
        return (FieldNotFoundException) StandardRuntimeResource.createFormatted(FieldNotFoundException.class, messageId, args);
    }

    public static FieldNotFoundException createFieldNotFoundExceptionFormatted(String messageId, String[] args) {
        // The String[] is cast to Object[] so it is passed as the argument array, the same call
        // the Object[] overload makes.
        return (FieldNotFoundException) StandardRuntimeResource.createFormatted(FieldNotFoundException.class, messageId, (Object[]) args);
    }
}
