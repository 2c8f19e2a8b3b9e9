/*
 * Exception for failures while writing output; both constructors pass straight to
 * TransformException, and getMessage returns the superclass message unchanged.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.runtime.TransformException;

public class UniversalWriteException extends TransformException {

  public UniversalWriteException(String message) {
    super(message);
  }
  
  public UniversalWriteException(String message, Throwable exception) {
    super(message, exception);
  }
  
  public String getMessage() {
    String message = super.getMessage();
    return message;
  }

}
