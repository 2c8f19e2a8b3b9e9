/*
 * Carries one error from validation to display. The constructor fixes the prefix, the field name
 * and the message, and setters attach the rejected value and the exception later.
 * getQualifiedFieldId strips the prefix so that ValidationInfoList can look up the field's page by
 * its message path.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.runtime.ExceptionObject;

/**
 * A validation error of a web form: the form field it is about (empty for the whole message), the
 * message, and where known the rejected value and the exception behind it.
 */
public class ValidationInfo {
    String fieldPrefix;
    String formFieldName;
    String message;
    String fieldValue;
    ExceptionObject exceptionObject;

    public ValidationInfo(String fieldPrefix, String formFieldName, String message) {
        this.fieldPrefix = fieldPrefix;
        this.formFieldName = formFieldName;
        this.message = message;
    }

    public String getFormFieldName() {
        return formFieldName;
    }

    /**
     * The field's name within the message: the form field name without the form's prefix.
     */
    public String getQualifiedFieldId() {
        // With prefix "p_", "p_Lines[1].Amount" gives "Lines[1].Amount". A null or empty prefix,
        // or a name without it, is returned unchanged, and an error with a null name gives null.
        if (formFieldName != null && fieldPrefix != null && fieldPrefix.length() > 0
                && formFieldName.startsWith(fieldPrefix)) {
            return formFieldName.substring(fieldPrefix.length());
        }
        return formFieldName;
    }

    public String getMessage() {
        return message;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public ExceptionObject getExceptionObject() {
        return exceptionObject;
    }

    public void setExceptionObject(ExceptionObject exceptionObject) {
        this.exceptionObject = exceptionObject;
    }

    public String toString() {
        // Reads like "Lines[1].Amount: Required"; an error without a field prints "null: " or ": "
        // before its message.
        return getQualifiedFieldId() + ": " + message;
    }
}
