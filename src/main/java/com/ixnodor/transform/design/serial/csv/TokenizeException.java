package com.ixnodor.transform.design.serial.csv;

/**
 * The exception is thrown by the CSVTokenizer to indicate tokenization errors.
 */
public class TokenizeException extends CSVParseException {

  /**
   * Construct a TokenizeException with a specified detail message.
   *
   * @param message the detail message.
   */
  public TokenizeException(String message) {
    super(message);
  }

  /**
   * Supplies a generic detail message for callers that have no specific text.
   */
  public TokenizeException() {
    super("Error occurred during tokenizing...");
  }

}
