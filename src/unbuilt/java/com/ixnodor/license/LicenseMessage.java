/*
 * Holds fixed license error texts indexed by code. It either throws one as a LicenseException or
 * records it as static state for later queries. Only codes 0 to 15 have texts, so only those may
 * be passed to throwError or setError(int); LICENSE_SERVER_CONNECTION_ERROR (101) can be recorded
 * only through setError(String, int). The recorded error is shared static state: setError writes
 * it, while isError, getErrorMessage and getError read it.
 */
package com.ixnodor.license;

public class LicenseMessage {


    private LicenseMessage() {
        // static class
    }

    /**
     * A null value means no error is recorded; isError tests this field, not errorCode.
     */
    static String errorMessage = null;
    static int errorCode;
    /**
     * Each array index is the error code, so entries must stay in code order; for example,
     * throwError(7) yields "Key Corruption error".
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
        "Headless license cannot be used to run Designer UI"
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
    public static int HEADLESS_LICENSE = 15;
    public static int LICENSE_SERVER_CONNECTION_ERROR = 101;


    /**
     * Records a custom message, so the code does not need an entry in errMesg.
     */
    public static void setError(String error, int errorcd) {
        errorMessage = error;
        errorCode = errorcd;
    }

    /**
     * Always throws, so statements after a call to this method never run.
     */
    public static void throwError(int error) throws LicenseException {
        throw new LicenseException(error, errMesg[error]);
    }
    public static void throwError(int error, Throwable t) throws LicenseException {
        throw new LicenseException(error, errMesg[error], t);
    }

    public static void setError(int error) {
        errorMessage = errMesg[error];
        errorCode = error;
    }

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
     * Resets only the message; errorCode keeps its last value, so getError still reports the
     * previous code.
     */
    static void clearError() {
        errorMessage = null;
    }
}
