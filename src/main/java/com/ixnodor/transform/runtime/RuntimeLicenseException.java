/*
 * Unchecked exception whose four constructors pass message and cause straight to RuntimeException,
 * so callers need not declare it.
 */
package com.ixnodor.transform.runtime;

public class RuntimeLicenseException extends RuntimeException {
    public RuntimeLicenseException() {
        super();
    }

    public RuntimeLicenseException(String message) {
        super(message);
    }

    public RuntimeLicenseException(String message, Throwable cause) {
        super(message, cause);
    }

    public RuntimeLicenseException(Throwable cause) {
        super(cause);
    }

}
