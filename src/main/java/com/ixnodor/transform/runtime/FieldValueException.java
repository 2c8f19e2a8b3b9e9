/*
 * A checked TransformException for a bad field value, with constructors that attach the message,
 * the value, and optionally the owning object and field index.
 */
package com.ixnodor.transform.runtime;

/**
 * Raised when a field's value is wrong: it cannot be parsed, it is null where a value is
 * required, or it fails a check.
 */
public class FieldValueException extends TransformException {

    private static final long serialVersionUID = 1L;

    public FieldValueException() {
        super();
    }

    public FieldValueException(String message) {
        super(message);
    }

    /** A message and the offending value, when there is one. */
    public FieldValueException(String message, Object fieldValue) {
        super(message);
        // A null value leaves the field value unset; otherwise the value is stored as text, so
        // Integer 42 becomes "42".
        if (fieldValue != null) {
            setFieldValue(String.valueOf(fieldValue));
        }
    }

    /** A message, the data object and field it concerns, and the offending value. */
    public FieldValueException(String message, DataObject obj, int index, Object fieldValue) {
        super(message, obj, index, fieldValue);
    }
}
