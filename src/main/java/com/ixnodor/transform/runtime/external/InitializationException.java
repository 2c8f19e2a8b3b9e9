package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.TransformException;

/**
 * If there is an error getting a Input or Output handler instantiated,
 * this exception should be thrown.
 *
 */
public class InitializationException extends TransformException {

    /**
     * Construct an InitializationException 
     */
    public InitializationException() {
        super();
    }

    /**
     * Construct an InitializationException 
     * @param message The error message.
     */
    public InitializationException(String message) {
        super(message);
    }

    /**
     * Construct an InitializationException 
     * @param message The error message.
     * @param ex The underlying exception.
     */
    public InitializationException(String message, Exception ex) {
        super(message, ex);
    }

    /**
     * The formatted factories build the message from a message id, such as CLNT124, and its
     * arguments. One string becomes a one-element argument array, and no argument becomes an empty
     * array.
     */
    public static InitializationException createInitializationExceptionFormatted(String messageId) {
        return createInitializationExceptionFormatted(messageId, new Object[0]);
    }

    public static InitializationException createInitializationExceptionFormatted(String messageId, String arg) {
        return createInitializationExceptionFormatted(messageId, new Object[] { arg });
    }

    public static InitializationException createInitializationExceptionFormatted(String messageId, Object[] args) {
        // The cast holds only if ClientResource returns an instance of the class it is given.
        return (InitializationException) ClientResource.createFormatted(InitializationException.class, messageId, args);
    }
}
