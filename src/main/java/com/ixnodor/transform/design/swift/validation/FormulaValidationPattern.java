/*
 * Holds a formula that is fixed at construction and has no setter, so changing it means building a
 * new pattern.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

/**
 * The subfield's value must satisfy a formula.
 */
public class FormulaValidationPattern implements ValidationPattern {

    public FormulaValidationPattern(String formula) {
        this.formula = formula;
    }

    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
        // The formula is trimmed before the test, so one made only of spaces is reported as
        // missing, just as null is.
        if (formula == null || formula.trim().equals("")) {
            listener.validationError("", "Formula not specified in validation of subfield '" + subFieldName + "'", this, null);
        }
    }

    public void normalize() {
    }

    public String getDefaultErrorCode() {
        return "";
    }

    public String getFormula() {
        return formula;
    }

    private final String formula;

    private static final long serialVersionUID = 1L;
}
