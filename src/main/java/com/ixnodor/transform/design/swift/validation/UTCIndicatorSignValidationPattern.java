/*
 * Validation pattern for the sign that goes with a UTC indicator, tied to error code T14, the same
 * code T14ValidationPattern uses. validate and normalize do nothing, so it supplies only its
 * default comment and error code.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

public class UTCIndicatorSignValidationPattern implements ValidationPattern {
	
	public static final String UTC_SIGN_ERROR_CODE = "T14";
	
    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
    }
    
    public void normalize() {
    }

    /**
     * The code named in the text comes from the constant, so it cannot drift from
     * getDefaultErrorCode.
     */
    public String getDefaultCommnet() {
    	return "Sign must not be used when UTC Indicator is equal to all zeroes " + 
    			"(Error code(s): " + UTC_SIGN_ERROR_CODE + ").";
    }
	
	public String getDefaultErrorCode() {
		return UTC_SIGN_ERROR_CODE;
	}

    private static final long serialVersionUID = 1L;
}
