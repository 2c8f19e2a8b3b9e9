package com.ixnodor.transform.runtime.external.client;

/**
 * Runtime exception signalling a faulty value.
 * The message of the exception indicates the cause of the error.
 */
class ValueException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; the message is the only detail it carries.
     */
    public ValueException(String msg) {
        super(msg);
    }
}
