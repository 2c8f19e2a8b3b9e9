/*
 * Every pattern kind in this package implements these three methods. Each pattern is serializable,
 * so its settings travel with the object that holds it. SubFieldValidationType creates the
 * instances.
 */
package com.ixnodor.transform.design.swift.validation;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.swift.SwiftField;

import java.io.Serializable;

/**
 * The rule of one kind of SWIFT subfield validation (code list, date, decimal, BIC, ...), kept
 * with the cartridge. validate reports problems of its set-up on a subfield of swiftField to the
 * listener; normalize tidies its settings; getDefaultErrorCode is the SWIFT error code it raises
 * unless one is given.
 */
public interface ValidationPattern extends Serializable {

    /**
     * The implementations here report through listener.validationError, passing an empty code and
     * themselves as the source.
     */
    public void validate(ValidationMessageListener listener, SwiftField swiftField, String subFieldName);

    public void normalize();

    public String getDefaultErrorCode();
}
