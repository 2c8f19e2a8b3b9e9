package com.ixnodor.license;

public class LicenseMessage {

	private LicenseMessage() {}

	/**
	 * Indexed by error code: entry i is the message for code i, so the order here must match the
	 * constants 0 to 16 below.
	 */
	private static final String[] errMesg = {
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
			"Library is missing",
			"Headless license cannot be used to run Designer UI",
			"Unable to connect to the given local license URL"
	};

	/**
	 * Exception code that is used to throw when
	 * Internal license issue.
	 */
	public static int LICENSE_CHECK_NOT_AVAILABLE = 0;

	/**
	 * Exception code that is used to throw when
	 * invalid license.
	 */
	public static int NOT_A_VALID_LICENSE_FILE = 1;

	/**
	 * Exception code that is used to throw when
	 * the licence file is unable to open.
	 */
	public static int UNABLE_TO_OPEN_FILE = 2;

	/**
	 * Exception code that is used to throw when
	 * resource not found for
	 * reading the licence file.
	 */
	public static int FILE_READ_ERROR = 3;

	/**
	 * Exception code that is used to throw when
	 * resource not found for
	 * writing key files.
	 */
	public static int FILE_WRITE_ERROR = 4;

	/**
	 * Exception code that is used to throw when
	 * issues in Verifying the licence file.
	 */
	public static int LICENSE_VERIFICATION_ERROR = 5;

	/**
	 * Exception code that is used to throw when
	 * issues in license file.
	 */
	public static int LICENSE_ERROR = 6;

	/**
	 * Exception code that is used to throw when
	 * corruption in license key
	 */
	public static int LICENSE_KEY_CORRUPTION = 7;

	/**
	 * Exception code that is used to throw when
	 * error decoding license.
	 */
	public static int LICENSE_DECODING_ERROR = 8;

	/**
	 * Exception code that is used to throw when
	 * error encoding license.
	 */
	public static int LICENSE_ENCODING_ERROR = 9;

	/**
	 * Exception code that is used to throw when
	 * system clock set back.
	 */
	public static int SYSTEM_CLOCK_HAS_BEEN_SET_BACK = 10;

	/**
	 * Exception code that is used to throw when
	 * License expired.
	 */
	public static int LICENSE_HAS_EXPIRED_OR_IT_IS_NOT_VALID_IN_THIS_MACHINE = 11;

	/**
	 * Exception code that is used to throw when
	 * permission file is not available.
	 */
	public static int ERROR_VERIFYING_PERMISSION_FILE = 12;

	/**
	 * Exception code that is used to throw when
	 * file already exists.
	 */
	public static int KEY_FILE_ALREADY_EXISTS = 13;

	/**
	 * Exception code that is used to throw when
	 * library is missing.
	 */
	public static int LIBRARY_IS_MISSING = 14;

	/**
	 * Exception code that is used to throw when
	 * headless license is used in UI mode.
	 */
	public static int HEADLESS_LICENSE = 15;

	/**
	 * Exception code that is used to throw when
	 * error in connecting to the given local license server URL
	 */
	public static int LOCAL_LICENSE_INVALID = 16;


	/**
	 * Exception code that is used to throw when
	 * error in connecting to the license server.
	 */
	public static int LICENSE_SERVER_CONNECTION_ERROR = 101;


	/**
	 * Records any message with its code. isError becomes true for any non-null message.
	 */
	public static void setError(String error, int errorcd) {
		errorMessage = error;
		errorCode = errorcd;
	}

	/**
	 * The code is also the array index, so it must lie within errMesg.
	 */
	public static void throwError(int error) throws LicenseException {
		throw new LicenseException(error, errMesg[error]);
	}

	public static void throwError(int error, Throwable e) throws
			LicenseException {
		throw new LicenseException(error, errMesg[error], e);
	}

	/**
	 * Stores the message for the code as the current error in the static state below.
	 */
	public static void setError(int error) {
		errorMessage = errMesg[error];
		errorCode = error;
	}

	/**
	 * Whether there is an error depends on the message alone, not on the code.
	 */
	public static boolean isError() {
		return errorMessage != null;
	}

	public static String getErrorMessage() {
		if (isError()) {
			return errorMessage;
		} else {
			return "";
		}
	}

	public static int getError() {
		return errorCode;
	}

	/**
	 * Resets only the message, so getError keeps returning the last code set.
	 */
	static void clearError() {
		errorMessage = null;
	}

	/**
	 * Process-wide state shared by every caller. Null means no error.
	 */
	static String errorMessage = null;
	static int errorCode;

}
