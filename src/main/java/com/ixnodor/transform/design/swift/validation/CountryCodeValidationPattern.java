/*
 * Carries no settings, so validate reports nothing and normalize has nothing to tidy. Its only
 * behaviour is to give COUNTRY_CODE_ERROR_CODE as its default error code.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

/**
 * The subfield holds an ISO country code. Nothing to set.
 */
public class CountryCodeValidationPattern implements ValidationPattern {

    public static final String COUNTRY_CODE_ERROR_CODE = "T73";

    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
    }

    public void normalize() {
    }

    public String getDefaultErrorCode() {
        return COUNTRY_CODE_ERROR_CODE;
    }

    private static final long serialVersionUID = 1L;
}
