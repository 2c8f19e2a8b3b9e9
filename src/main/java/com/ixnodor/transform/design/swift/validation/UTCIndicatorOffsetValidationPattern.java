/*
 * Validation pattern for the UTC indicator value, tied to error code T39. validate and normalize
 * do nothing, so it supplies only a default comment and a default error code.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

public class UTCIndicatorOffsetValidationPattern implements ValidationPattern {
	
	public static final String UTC_OFFSET_ERROR_CODE = "T39";
	
    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
    }
    
    public void normalize() {
    }

    /**
     * Appends the constant rather than a literal, keeping the quoted code in step with
     * getDefaultErrorCode.
     */
    public String getDefaultCommnet() {
    	return "UTC Indicator must be a valid time expressed as HH[MM] " + 
    			"(Error code(s): " + UTC_OFFSET_ERROR_CODE + ").";
    }
	
	public String getDefaultErrorCode() {
		return UTC_OFFSET_ERROR_CODE;
	}

    private static final long serialVersionUID = 1L;
}
