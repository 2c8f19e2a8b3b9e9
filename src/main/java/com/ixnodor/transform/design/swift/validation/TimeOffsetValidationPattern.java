/*
 * Validation pattern for a time offset in HHMM form, tied to error code T16. validate and
 * normalize do nothing here, so it supplies only a default comment and a default error code.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

public class TimeOffsetValidationPattern implements ValidationPattern {
	
	public static final String TIME_OFFSET_ERROR_CODE = "T16";
	
    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
    }
    
    public void normalize() {
    }

    /**
     * The comment text is built from the constant, so the code it quotes always matches what
     * getDefaultErrorCode returns.
     */
    public String getDefaultCommnet() {
    	return "Time offset is expressed as 'HHMM', where the hour component, ie, 'HH', must be in the " + 
    			"range of 00 through 13, and the minute component, ie, 'MM' must be in the range of 00 " + 
    			"through 59. Any 'HH' or 'MM' component outside of these range checks will be disallowed " + 
    			"(Error code(s): " + TIME_OFFSET_ERROR_CODE + ").";
    }
	
	public String getDefaultErrorCode() {
		return TIME_OFFSET_ERROR_CODE;
	}

    private static final long serialVersionUID = 1L;
}
