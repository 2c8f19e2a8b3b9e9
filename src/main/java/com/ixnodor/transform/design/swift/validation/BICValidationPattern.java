/*
 * Holds only the error code that a BIC check raises. One class serves both the plain BIC kind and
 * the no-BEI kind, which differ only in the code passed to the constructor.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

/**
 * The subfield holds an Identifier Code registered with SWIFT; in the no-BEI form it must also
 * not be a BEI. Nothing to set.
 */
public class BICValidationPattern implements ValidationPattern {

    public static final String BIC_ERROR_CODE = "T27";

    public static final String NO_BEI_ERROR_CODE = "C05";

    /**
     * The code is fixed here because the field is final and has no setter; SubFieldValidationType
     * passes BIC_ERROR_CODE or NO_BEI_ERROR_CODE.
     */
    public BICValidationPattern(String defaultErrorCode) {
        this.defaultErrorCode = defaultErrorCode;
    }

    /**
     * Reports nothing, because there are no settings whose set-up could be wrong.
     */
    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
    }

    public void normalize() {
    }

    public String getDefaultErrorCode() {
        return defaultErrorCode;
    }

    private final String defaultErrorCode;

    private static final long serialVersionUID = 1L;
}
