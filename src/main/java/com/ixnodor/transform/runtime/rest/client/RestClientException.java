/*
 * Client-side RestException type. The static factories pass this class to inherited formatting
 * helpers, so the result built from an error code and optional arguments can be cast back; the
 * registry uses them for codes RC100 to RC102.
 */
package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.rest.RestException;

/**
 * Represents any REST client specific exception.
 */
public class RestClientException extends RestException {

    public RestClientException(Throwable throwable) {
        super(throwable);
    }

    public RestClientException(String message) {
        super(message);
    }

    public RestClientException(String message, String code) {
        super(message, code);
    }

    /**
     * The message is set after the cause is passed to super, so the given message is the one the
     * exception keeps.
     */
    public RestClientException(String message, Throwable throwable) {
        super(throwable);
        setMessage(message);
    }

    public RestClientException(String message, String code, Throwable throwable) {
        super(throwable);
        setMessage(message);
        setErrorCode(code);
    }

    public static RestClientException restClientExceptionFormatted(String errorCode) {
        return ((RestClientException) restExceptionFormatted(RestClientException.class, errorCode));
    }

    public static RestClientException restClientExceptionFormatted(String errorCode, String arg) {
        return ((RestClientException) restExceptionFormatted(RestClientException.class, errorCode, arg));
    }

    /**
     * Passes several arguments to createFormatted, while the single-argument variants go through
     * restExceptionFormatted.
     */
    public static RestClientException restClientExceptionFormatted(String errorCode, String[] args) {
        return ((RestClientException) createFormatted(RestClientException.class, errorCode, args));
    }

}
