/*
 * Checks only that a sign field name has been set. validate reports one error to the listener,
 * naming the subfield, when the name is null or empty, and otherwise does nothing and ignores the
 * SWIFT field. normalize has nothing to reorder, and the default error code is T14.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

/**
 * Validation pattern that refers to a sign field of the subfield.
 * Error Code = T14
 */
public class T14ValidationPattern implements ValidationPattern {
    public T14ValidationPattern() {
    }

    public T14ValidationPattern(String signField) {
        this.signField = signField;
    }

    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
        if(signField == null || signField.equals("")) {
            listener.validationError("", "Sign field not specified in validation of subfield '" + subFieldName + "'", this, null);
        }
    }

    public void normalize() {
    }

    public String getSignField() {
        return signField;
    }

    public void setSignField(String signField) {
        this.signField = signField;
    }

    public String getDefaultErrorCode() {
        return T14_ERROR_CODE;
    }

    /**
     * Package visible and left null by the no-argument constructor, so validate reports it missing
     * until setSignField is called.
     */
    String signField;

    public static final String T14_ERROR_CODE = "T14";
    
    private static final long serialVersionUID = 1L;
}
