/*
 * REST exception type for the server side, with constructors that take a cause, a message, or a
 * message plus a code.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.rest.RestException;

public class RestServerException extends RestException {

  public RestServerException(Throwable e) {
    super(e);
  }

  public RestServerException(String message) {
    super(message);
  }

  public RestServerException(String message, String code) {
    super(message, code);
  }

  // Methods for Rest based exceptions.
  public static RestServerException restServerExceptionFormatted(String errorCode) {
    // Each overload hands this class to a RestException factory and casts the result back. The
    // array overload goes through createFormatted instead of restExceptionFormatted.
    return (RestServerException)RestException.restExceptionFormatted(RestServerException.class, errorCode);
  }

  public static RestServerException restServerExceptionFormatted(String errorCode, String arg) {
    return (RestServerException)RestException.restExceptionFormatted(RestServerException.class, errorCode, arg);
  }

  public static RestServerException restServerExceptionFormatted(String errorCode, String[] args) {
    return (RestServerException)RestException.createFormatted(RestServerException.class, errorCode, args);
  }
}
