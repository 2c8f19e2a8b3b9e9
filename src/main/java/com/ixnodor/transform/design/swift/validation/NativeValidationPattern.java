/*
 * Stores a class name and an error message, both null until they are set. validate reports only a
 * missing class name; the message is not checked and is not used here.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

/**
 * A check written as a class of its own, named in a field dictionary, with the message it gives
 * when the value fails.
 */
public class NativeValidationPattern implements ValidationPattern {

    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
        // The class is not loaded and not looked up; the name is only tested for being null or
        // empty, so a misspelled name passes.
        if (className == null || className.equals("")) {
            listener.validationError("", "Class not specified in validation of subfield '" + subFieldName + "'", this, null);
        }
    }

    public void normalize() {
    }

    public String getDefaultErrorCode() {
        return "";
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    private String className;
    private String errorMessage;

    private static final long serialVersionUID = 1L;
}
