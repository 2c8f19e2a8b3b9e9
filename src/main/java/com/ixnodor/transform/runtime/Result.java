/*
 * Holds what a cascading run produced together with the exceptions it collected, so a caller can
 * use the output and still report every error.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an operation run with a cascading exception handler: its output, or null when
 * it failed, and the exceptions (ExceptionObjects) it raised on the way.
 */
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final T output;
    private final List exceptions;

    public Result(T output, List exceptions) {
        this.output = output;
        // A null list becomes an empty one, so hasException and addExceptionsToList never see
        // null.
        this.exceptions = exceptions != null ? exceptions : new ArrayList();
    }

    public T getOutput() {
        return output;
    }

    public List getExceptions() {
        return exceptions;
    }

    public boolean hasException() {
        return !exceptions.isEmpty();
    }

    /** Appends this result's exceptions to the list. */
    public void addExceptionsToList(List list) {
        list.addAll(exceptions);
    }
}
