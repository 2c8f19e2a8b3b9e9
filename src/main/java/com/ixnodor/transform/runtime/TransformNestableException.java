/*
 * Lets checked and unchecked runtime exceptions share one contract: message, error code, a map of
 * named context values and a link to the next exception.
 */
package com.ixnodor.transform.runtime;

import java.util.Map;

/**
 * An exception of the runtime: a message, an error code, a context of named values and an
 * optional next exception in a chain. The resource managers build them from message ids.
 */
public interface TransformNestableException {

    String getMessage();

    void setErrorCode(String errorCode);

    TransformNestableException getNextException();

    Map getExceptionContext();

    void setContextProperty(String name, Object value);

    /** The reference a localized message can be formatted again from. */
    void setSystemRef(Object systemRef);
}
