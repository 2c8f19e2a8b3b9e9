/*
 * A checked exception used as a stop signal rather than as an error; it carries at most a message
 * and has no cause.
 */
package com.ixnodor.transform.runtime;

/**
 * Signals that a parse was stopped on purpose, because a handler or a section watcher asked
 * for no more; the parser ends quietly when it finds one.
 */
public class CompletionException extends Exception {

    private static final long serialVersionUID = 1L;

    public CompletionException() {
        super();
    }

    public CompletionException(String message) {
        super(message);
    }

}
