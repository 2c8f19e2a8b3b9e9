package com.ixnodor.transform.runtime.excel;

/**
 * Exception thrown when parsing fails because of a problem in the input data.
 */
public class ExcelParsingException extends ExcelException {

  /**
   * Every ExcelResource.createExcelExceptionFormatted overload produces this type, writer-side
   * range errors included.
   */
  public ExcelParsingException(String message) {
    super(message);
  }

  public ExcelParsingException(String message, Exception ex) {
    super(message, ex);
  }

}
