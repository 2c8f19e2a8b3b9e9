package com.ixnodor.transform.runtime.excel;

/**
 * Exception thrown when writing Excel output fails.
 */
public class ExcelWriteException extends ExcelException {

  public ExcelWriteException(String message) {
    super(message);
  }

  /**
   * write uses this form to wrap a template IOException as its cause.
   */
  public ExcelWriteException(String message, Exception ex) {
    super(message, ex);
  }


}
