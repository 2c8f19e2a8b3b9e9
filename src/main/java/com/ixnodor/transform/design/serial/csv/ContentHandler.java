package com.ixnodor.transform.design.serial.csv;

/**
 * An interface to handle the callbacks from the CSVParser. The callbacks implemented by this interface are startDocument,
 * startRecord, endRecord, handleField and endDocument.
 *
 */
public interface ContentHandler {

  /**
   * A callback to indicate the beginning of the parsing of the document.
   *
   * <br>
   * <b>Exceptions:</b><br>
   * @exception CSVException Error occurred during parsing.
   */
  public void startDocument() throws CSVException;

  /**
   * A callback to indicate the beginning of record.
   *
   * <br>
   * <b>Exceptions:</b><br>
   * @param recNo the record number.
   * @exception CSVException Error occurred during parsing.
   */
  public void startRecord(String recNo) throws CSVException;

  /**
   * A callback to indicate the end of a record.
   *
   * <br>
   * <b>Exceptions:</b><br>
   * @exception CSVException Error occurred during parsing.
   */
  public void endRecord() throws CSVException;

  /**
   * A callback for handling a field of a record.
   *
   * <br>
   * <b>Exceptions:</b><br>
   * @param field the field to handle.
   * @exception CSVException Error occurred during parsing.
   */
  public void handleField(String field) throws CSVException;

  /**
   * A callback to indicate the end of the parsing of the document.
   *
   * <br>
   * <b>Exceptions:</b><br>
   * @exception CSVException Error occurred during parsing.
   */
  public void endDocument() throws CSVException;

}
