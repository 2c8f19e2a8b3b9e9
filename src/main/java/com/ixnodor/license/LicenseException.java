/*
 * Pairs a licence failure with a numeric code; the three shorter constructors delegate to the
 * four-argument one and fill in -1 and a null cause where none is given.
 */
package com.ixnodor.license;

/**
 * Thrown when a licence cannot be read, verified or obtained. The error code is one of the
 * LicenseMessage codes, or -1 when none was given.
 */
public class LicenseException extends Exception {

	/**
	 * Set once at construction and never changed; it is -1 whenever a constructor without a code
	 * was used.
	 */
	private final int errorCode;

	public LicenseException(String message) {
		this(-1, message, null);
	}

	public LicenseException(String message, Throwable cause) {
		this(-1, message, cause);
	}

	public LicenseException(int errorCode, String message) {
		this(errorCode, message, null);
	}

	public LicenseException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
