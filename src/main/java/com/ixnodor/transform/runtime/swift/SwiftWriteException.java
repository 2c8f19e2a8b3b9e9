/*
 * Reports failures while writing output. Every instance is tagged with the error type "Output
 * Writing", and its message is prefixed with whichever location fields it carries.
 */
package com.ixnodor.transform.runtime.swift;

public class SwiftWriteException extends SwiftException {

    public SwiftWriteException(String message, String errorCode) {
        super(message, errorCode);
        setErrorType("Output Writing");
    }

    public SwiftWriteException(String message, String errorCode, Throwable ex) {
        super(message, errorCode, ex);
        setErrorType("Output Writing");
    }

    /**
     * This constructor passes a null error code to the superclass.
     */
    public SwiftWriteException(String message) {
        super(message, null);
        setErrorType("Output Writing");
    }

    /**
     * Builds a bracketed prefix from whichever of sequenceName, fieldTag, qualifier and subfield
     * are set, and appends formatOption only when a field tag is present. With sequence A and
     * field 20 set, the result is "[sequence=A, field=20]:" followed by the message. With none
     * set, the message is returned unchanged.
     */
    public String getMessage() {
        String message = super.getMessage();
        String prefix = "";
        if (sequenceName != null) {
            prefix = "sequence=" + sequenceName;
        }
        if (fieldTag != null) {
            if (prefix.length() > 0) {
                prefix += ", ";
            }
            prefix += "field=" + fieldTag;
            if (formatOption != null) {
                prefix += formatOption;
            }
        }
        if (qualifier != null) {
            if (prefix.length() > 0) {
                prefix += ",";
            }
            prefix += "qualifier=" + qualifier;
        }
        if (getSubfieldName() != null) {
            if (prefix.length() > 0) {
                prefix += ",";
            }
            prefix += "subfield=" + getSubfieldName();
        }
        if (prefix.length() > 0) {
            message = "[" + prefix + "]:" + message;
        }
        return message;
    }

}
