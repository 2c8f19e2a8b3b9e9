/*
 * Checked TransformException with a plain message, or one that createFormatted builds from a
 * resource message id.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.StandardRuntimeResource;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Raised by an aggregate when no element gave it a value to start from, so that a caller can
 * tell "no values" apart from a result.
 */
public class InitializationException extends TransformException {
    public InitializationException() {
        super();
    }

    public InitializationException(String message) {
        super(message);
    }

    public static InitializationException createFormatted(String messageId) {
        // StandardRuntimeResource builds the instance from the class and the message id. The cast
        // relies on it returning an object of the class passed.
        return (InitializationException) StandardRuntimeResource.createFormatted(InitializationException.class, messageId);
    }
}
