/*
 * Each constructor fixes a DOM error code: no arguments means not supported, a message alone means
 * no modification allowed, and a wrapped cause means invalid modification.
 */
package com.ixnodor.transform.runtime.xml.dom;

import org.w3c.dom.DOMException;

/**
 * Raised by the DOM view of a message: the view is read-only in its structure, so creating,
 * moving or removing nodes fails, and reading or writing a field value fails as the field does.
 */
public class MessageDOMException extends DOMException {
    public MessageDOMException() {
        super(NOT_SUPPORTED_ERR, "Operation not supported on a message document");
    }

    public MessageDOMException(String message) {
        super(NO_MODIFICATION_ALLOWED_ERR, message);
    }

    public MessageDOMException(short code, String message) {
        super(code, message);
    }

    /**
     * The cause must not be null, since its message is read for the exception text.
     */
    public MessageDOMException(Throwable cause) {
        super(INVALID_MODIFICATION_ERR, cause.getMessage());
        initCause(cause);
    }
}
