/*
 * Validation pattern that needs the name of a sign field. validate reports a design error to the
 * listener when that name is null or empty, and reports nothing otherwise. normalize does nothing,
 * and the default error code is T14.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

public class T14ValidationPattern implements ValidationPattern {
	
	public static final String T14_ERROR_CODE = "T14";
	
    public T14ValidationPattern() { 
    }
    public T14ValidationPattern(String signField) { 
    	this.signField = signField;
    }
    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
		// The message names the subfield being checked, for example "Sign field not specified in
		// validation of subfield 'X'" when subFieldName is "X".
		if (signField == null || signField.equals("")) {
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
     * Package-private and null after the no-argument constructor, so validate reports an error
     * until setSignField or the one-argument constructor supplies a name.
     */
    String signField;

    private static final long serialVersionUID = 1L;
}
