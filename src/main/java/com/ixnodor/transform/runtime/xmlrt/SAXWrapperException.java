package com.ixnodor.transform.runtime.xmlrt;

import java.io.PrintStream;

/**
 * The SAXWrapperException class is used to handled thrown checked exceptions from
 * sax parsing
 */
public class SAXWrapperException extends RuntimeException {
    /**
     * The cause is not passed to RuntimeException, so getCause() returns null; use getDetail() for
     * it.
     */
    Exception cause;

    public SAXWrapperException(Exception cause) {
        this.cause = cause;
    }

    public SAXWrapperException(String message, Exception cause) {
        super(message);
        this.cause = cause;
    }

    public Throwable getDetail() {
        return cause;
    }

    /**
     * Prints the message and the cause's trace, not this exception's own frames.
     */
    public void printStackTrace(PrintStream ps) {
        synchronized (ps) {
            ps.println(getMessage());
            cause.printStackTrace(ps);
        }
    }
}
