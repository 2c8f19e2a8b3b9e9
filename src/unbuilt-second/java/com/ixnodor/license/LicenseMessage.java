/*
 * Holds the license error texts with their numeric codes and offers two ways to report an error.
 * throwError builds a LicenseException from a code and its text and throws it. setError records
 * the text and code in shared static fields, and isError, getErrorMessage and getError read them
 * back. A recorded error stays visible to every caller until clearError runs.
 */
package com.ixnodor.license;

public class LicenseMessage {
	private LicenseMessage() {
		// No instantiation
	}
	
	/**
	 * Texts are looked up by position, so entry n must match the constant whose value is n; a new
	 * message is appended here and gets the next code below.
	 */
	private static final String[] errMesg = new String[] {
		"Unable to start license check routines",
		"Not a valid license file",
		"Unable to open file",
		"File read error",
		"File write error",
		"Error verifying license file",
		"License check failed",
		"Key Corruption error",
		"License decoding error",
		"License encoding error",
		"System clock has been set back",
		"License has expired or it is not valid in this machine",
		"Error verifying permission file",
		"Key file already exists",
		"Library is missing"
	};


	public static int LICENSE_CHECK_NOT_AVAILABLE = 0;
	public static int NOT_A_VALID_LICENSE_FILE = 1;
	public static int UNABLE_TO_OPEN_FILE = 2;
	public static int FILE_READ_ERROR = 3;
	public static int FILE_WRITE_ERROR = 4;
	public static int LICENSE_VERIFICATION_ERROR = 5;
	public static int LICENSE_ERROR = 6;
	public static int LICENSE_KEY_CORRUPTION = 7;
	public static int LICENSE_DECODING_ERROR = 8;
	public static int LICENSE_ENCODING_ERROR = 9;
	public static int SYSTEM_CLOCK_HAS_BEEN_SET_BACK = 10;
	public static int LICENSE_HAS_EXPIRED_OR_IT_IS_NOT_VALID_IN_THIS_MACHINE = 11;
	public static int ERROR_VERIFYING_PERMISSION_FILE = 12;
	public static int KEY_FILE_ALREADY_EXISTS = 13;
	public static int LIBRARY_IS_MISSING = 14;
	
	/**
	 * This code has no entry in errMesg, so it cannot be passed to throwError or setError(int),
	 * whose lookups only cover codes 0 to 14.
	 */
	public static int LICENSE_SERVER_CONNECTION_ERROR = 101;

	/**
	 * Stores any text with any code; a null text leaves isError false.
	 */
	public static void setError(String error, int errorcd) {
		errorMessage = error;
		errorCode = errorcd;
	}

	/**
	 * Always throws, and the code must index errMesg; for example FILE_READ_ERROR gives code 3
	 * with the text "File read error".
	 */
	public static void throwError(int error) throws LicenseException {
		
		throw new LicenseException(error, errMesg[error]);
	}

	public static void throwError(int error, Throwable e) throws LicenseException {
		
		throw new LicenseException(error, errMesg[error], e);
	}

	public static void setError(int error) {
		errorMessage = errMesg[error];
		errorCode = error;
	}

	public static boolean isError() {
		return !(errorMessage == null);
	}
	public static String getErrorMessage() {
		if (isError())
			return errorMessage;
		else
			return "";
	}
	public static int getError() {
		return errorCode;
	}
	/**
	 * Resets only the text, so isError turns false but getError still returns the last code.
	 */
	static void clearError() {
		errorMessage = null;
	}
	static String errorMessage = null;
	static int errorCode;
}
