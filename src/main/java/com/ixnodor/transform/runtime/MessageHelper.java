package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.formula.LookupHelper;
import com.ixnodor.transform.runtime.formula.MessageFunctions;

/**
 * A helper class to assist looking up messages by name
 */
public class MessageHelper{

    private static final String TRANSFORM_EXCEPTION = "TransformException";
    private static Class<?> transformExceptionClass;

    /**
     * retrieves a Message instance from a LookupContext. Special handling is provided for
     * the TransformException Message. This is accomplished by creating an instance of a Message
     * implementation that is loaded by class name
     */
    public static Message lookupMessage(String messageName) throws TransformException {
        try {
            // Matched case-insensitively. Every call builds a new instance rather than using the
            // lookup context.
            if (TRANSFORM_EXCEPTION.equalsIgnoreCase(messageName)) {
                return (Message) getTransformExceptionClass().getDeclaredConstructor()
                        .newInstance();
            } else {
                return LookupHelper.getLookupContext().lookupMessage(messageName);
            }
        } catch (Exception e) {
            // Lookup failures and reflection failures are both wrapped with the original message.
            throw new TransformException(e.getMessage(), e);
        }
    }

    private static Class<?> getTransformExceptionClass() throws ClassNotFoundException {
        // Loaded once and cached without locking, so concurrent first calls may each load it. The
        // last assignment is kept.
        if (transformExceptionClass == null) {
            transformExceptionClass = MessageFunctions
                    .loadClass("com.ixnodor.transform.runtime.TransformExceptionInternalMessage");
        }
        return transformExceptionClass;
    }
}
