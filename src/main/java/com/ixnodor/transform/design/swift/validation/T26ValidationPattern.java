/*
 * Validation pattern tied to error code T26. Its validate and normalize do nothing, so it only
 * contributes its default error code to a rule.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

public class T26ValidationPattern implements ValidationPattern {
	
	public static final String T26_ERROR_CODE = "T26";
	
    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
    }
    public void normalize() {
    }

	public String getDefaultErrorCode() {
		return T26_ERROR_CODE;
	}

    private static final long serialVersionUID = 1L;
}
