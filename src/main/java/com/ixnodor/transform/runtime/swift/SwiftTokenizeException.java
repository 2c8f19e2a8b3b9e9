package com.ixnodor.transform.runtime.swift;

/**
 * A field content that breaks its SWIFT format, found while a field is tokenized. It carries the
 * field, subfield and line context of SwiftParseException.
 */
public class SwiftTokenizeException extends SwiftParseException {

    public SwiftTokenizeException(String message) {
        super(message);
    }

    public SwiftTokenizeException(String message, String errorCode) {
        super(message, errorCode);
    }
}
