/*
 * Describes a failed validation rule for reporting: its name, error code and severity, and whether
 * the run may continue past the failure. Subclasses add the rule itself.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;

/**
 * A validation rule as the runtime reports it when it fails: its name, the error code, the
 * severity, and whether the failure lets the run go on (cascadable).
 */
public abstract class Validation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String validationName;
    private final String errorCode;
    private final String severity;
    private final boolean cascadable;

    /**
     * All four values are final and are set once here by subclasses.
     */
    protected Validation(String validationName, String errorCode, String severity, boolean cascadable) {
        this.validationName = validationName;
        this.errorCode = errorCode;
        this.severity = severity;
        this.cascadable = cascadable;
    }

    public String getValidationName() {
        return validationName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getSeverity() {
        return severity;
    }

    public boolean isCascadable() {
        return cascadable;
    }
}
