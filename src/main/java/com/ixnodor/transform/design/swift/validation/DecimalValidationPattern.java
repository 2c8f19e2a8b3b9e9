/*
 * Stores the name of the field whose currency limits the decimals of this amount subfield. The
 * class only keeps that name, and validate checks that one was given.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

/**
 * The amount in the subfield has no more decimals than the currency in currencyField allows.
 */
public class DecimalValidationPattern implements ValidationPattern {

    public static final String DECIMAL_ERROR_CODE = "C03";

    /**
     * Leaves currencyField null, so validate reports an error until setCurrencyField is called.
     * This is the form that SubFieldValidationType.DECIMAL creates.
     */
    public DecimalValidationPattern() {
    }

    public DecimalValidationPattern(String currencyField) {
        this.currencyField = currencyField;
    }

    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
        // Only checks that a name is present; it does not check whether a field with that name
        // exists.
        if (currencyField == null || currencyField.equals("")) {
            listener.validationError("", "Currency field not specified in validation of subfield '" + subFieldName + "'", this, null);
        }
    }

    public void normalize() {
    }

    public String getDefaultErrorCode() {
        return DECIMAL_ERROR_CODE;
    }

    public String getCurrencyField() {
        return currencyField;
    }

    public void setCurrencyField(String currencyField) {
        this.currencyField = currencyField;
    }

    private String currencyField;

    private static final long serialVersionUID = 1L;
}
