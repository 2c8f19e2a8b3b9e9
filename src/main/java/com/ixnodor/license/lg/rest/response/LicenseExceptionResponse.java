/*
 * A one-field bean whose message text is set and read through its accessor pair, with no checks.
 */
package com.ixnodor.license.lg.rest.response;

/**
 * The error a licence server answers with (the "LicenseException" element).
 */
public class LicenseExceptionResponse {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
