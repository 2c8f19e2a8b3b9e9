/*
 * Unchecked, so callers need not declare it; both constructors pass straight to RuntimeException.
 */
package com.ixnodor.license.lg.rest;

/**
 * Thrown when a licence server response cannot be read into its classes.
 */
public class LicenseParseException extends RuntimeException {
	public LicenseParseException(final String message) {
		super(message);
	}

	public LicenseParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
