/*
 * Exception for the REST runtime built on TransformException. Its constructors pass a cause,
 * message or message plus code straight to the parent. The static factories build a formatted
 * exception through createFormatted and return it as a RestException.
 */
package com.ixnodor.transform.runtime.rest;

import com.ixnodor.transform.runtime.TransformException;

public class RestException extends TransformException{
    /**
     * The message is read from the cause, so e must be non-null.
     */
    public RestException(Throwable e) {
        super(e.getMessage(),e);
    }
    public RestException(String message) {
        super(message);
    }
    public RestException(String message, String code) {
        super(message, code);
    }

    /**
     * The cast throws ClassCastException if createFormatted returns a TransformException that is
     * not a RestException.
     */
    public static RestException restExceptionFormatted(Class cls, String errorCode) {
        TransformException formatted = createFormatted(cls, errorCode);
        return (RestException) formatted;
    }

    public static RestException restExceptionFormatted(Class cls, String errorCode, String arg) {
        TransformException formatted = createFormatted(cls, errorCode,arg);
        return (RestException) formatted;
    }
    public static RestException restExceptionFormatted(Class cls, String errorCode, String[] args) {
        return (RestException)createFormatted(cls, errorCode,args);
    }
}
