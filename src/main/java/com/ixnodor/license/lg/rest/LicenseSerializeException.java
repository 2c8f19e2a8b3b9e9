/*
 * Unchecked exception thrown by POJOSerializer when reflective reading of an object fails or meets
 * an unsupported value type.
 */
package com.ixnodor.license.lg.rest;

public class LicenseSerializeException extends RuntimeException {
	public LicenseSerializeException(final String message) {
		super(message);
	}

	public LicenseSerializeException(String message,
			Throwable cause) {
		super(message, cause);
	}
}
