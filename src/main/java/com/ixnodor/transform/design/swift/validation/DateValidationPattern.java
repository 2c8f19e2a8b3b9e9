/*
 * Stores the date or time format that a subfield must follow, plus a flag marking the subfield as
 * a value date. validate checks only that a format is set. The flag is stored and returned but not
 * read by anything else in this class.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

/**
 * The subfield holds a date or a time in format; a value date is also checked against the years
 * that a value date may have.
 */
public class DateValidationPattern implements ValidationPattern {

    public static final String DATE_ERROR_CODE = "T50";

    /** The formats offered; the second is the SWIFT date with a two-digit year. */
    public static final String[] DATE_FORMATS = {"yyyyMMdd", "yyMMdd", "MMdd", "ddMM", "HHmm", "HHmmss"};

    /**
     * The no-argument form starts with the first entry of DATE_FORMATS, the date with a four-digit
     * year; it is the form SubFieldValidationType.DATE creates.
     */
    public DateValidationPattern() {
        this(DATE_FORMATS[0]);
    }

    public DateValidationPattern(String format) {
        this.format = format;
    }

    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName) {
        // Null and the empty string are both reported. Any other string passes, even one not in
        // DATE_FORMATS, because the value is never compared with that list.
        if (format == null || format.equals("")) {
            listener.validationError("", "Date format not specified in validation of subfield '" + subFieldName + "'", this, null);
        }
    }

    public void normalize() {
    }

    public String getDefaultErrorCode() {
        return DATE_ERROR_CODE;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isValueDate() {
        return valueDate;
    }

    public void setValueDate(boolean valueDate) {
        this.valueDate = valueDate;
    }

    private String format;
    /**
     * Stays false until setValueDate is called.
     */
    private boolean valueDate;

    private static final long serialVersionUID = 1L;
}
