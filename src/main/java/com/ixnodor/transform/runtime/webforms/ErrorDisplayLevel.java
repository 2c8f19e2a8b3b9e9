/*
 * Each constant's getName returns its declared name exactly, for example "FieldAndMessage".
 */
package com.ixnodor.transform.runtime.webforms;

/**
 * Which validation errors a form's error display lists: the errors of the whole message, those of
 * the fields on the current page, both, or all of them.
 */
public enum ErrorDisplayLevel {
    Message,
    Field,
    FieldAndMessage,
    All;

    public String getName() {
        return name();
    }
}
