/*
 * Turns an external object into serialized workbook bytes. write picks or reuses an ExcelFunctions
 * for the implType given at construction, and builds a workbook message that is either empty or
 * parsed from a classpath template. It then calls the subclass's writeHeader, writeData and
 * writeTrailer in that order on that one message, and serializes the result. The transform context
 * is held only while write runs: setup stores it and teardown clears it in a finally block. The
 * cell, row, table and sheet helpers all forward to the shared ExcelFunctions, so they rely on
 * write having created it first.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.OperationNode;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SimpleOutputWriter;
import com.ixnodor.transform.runtime.StreamInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;
import java.io.InputStream;

public abstract class ExcelOutputWriter extends OperationNode implements
    SimpleOutputWriter {

  /**
   * Null until initFunctions runs inside write, so the forwarding helpers such as setCellValue or
   * insertTableRow must only be used while or after write runs.
   */
  ExcelFunctions excelFunctions;
  /**
   * Resolved with getClass().getResourceAsStream, so a path without a leading slash is looked up
   * relative to the concrete subclass's package. When null, write builds an empty workbook instead
   * of reading a template.
   */
  String excelOutputTemplate;
  /**
   * Filled once by readTemplate and reused on every later write; changing excelOutputTemplate
   * afterwards does not replace an already cached source.
   */
  RawMessage excelTemplate;
  private int implType;

  protected ExcelOutputWriter(AbstractServiceElement serviceElement,
      int implType) {
    super(serviceElement);
    this.implType = implType;
  }

  public String getExcelOutputTemplate() {
    return excelOutputTemplate;
  }

  public void setExcelOutputTemplate(String outputTemplate) {
    this.excelOutputTemplate = outputTemplate;
  }

  protected void setup(TransformContext cxt) {
    this.transformContext = cxt;

  }

  protected void teardown(TransformContext cxt) {
    this.transformContext = null;
  }

  public TransformContext getTransformContext() {
    return transformContext;
  }

  /**
   * Opens the template stream only on the first call, because the null check on excelTemplate
   * skips the lookup once a source exists.
   */
  private void readTemplate() throws IOException {

    if (excelTemplate == null) {
      InputStream resourceAsStream = getClass()
          .getResourceAsStream(excelOutputTemplate);
      excelTemplate = new StreamInputSource(resourceAsStream, true);
    }
  }

  /**
   * Keeps the existing functions when their implType matches and builds new ones otherwise. For
   * example, a writer holding type 1 functions that is asked for type 2 replaces them, so the
   * helpers always act through the requested implementation.
   */
  void initFunctions(int implType) throws ExcelException {

    if (excelFunctions == null || excelFunctions.getImplType() != implType) {
      excelFunctions = ExcelDataFunctions.createFunctions(implType);
    }

  }

  public Object write(ExternalObject externalObject,
      ExceptionHandler exceptionHandler, TransformContext tcxt)
      throws TransformException {
    Object retVal = null;
    // Installed before any section is written so that onError calls made by the subclass during
    // this write reach the caller's handler.
    setExceptionHandler(exceptionHandler);

    initFunctions(implType);

    ExcelRawMessage rawMessage = null;

    try {
      setup(tcxt);

      try {
        // With no template a fresh message comes from newRawMessage; otherwise the cached template
        // source is handed to createRawMessage.
        if (excelOutputTemplate == null) {
          rawMessage = excelFunctions.newRawMessage(tcxt);
        } else {
          readTemplate();
          rawMessage = excelFunctions.createRawMessage(excelTemplate, true, tcxt);

        }
      }  catch (IOException e) {
        // An IOException from opening or reading the template is rethrown as ExcelWriteException,
        // keeping the original message and cause.
        throw new ExcelWriteException(e.getMessage(), e);
      }

      writeHeader(rawMessage, externalObject.getHeader(), tcxt);

      writeData(rawMessage, externalObject.getData(), tcxt);

      writeTrailer(rawMessage, externalObject.getTrailer(), tcxt);

      // Serialization happens only after all three sections have been written into the same
      // message.
      byte[] bytes = excelFunctions.serializeWorkbookMessage(rawMessage);
      retVal = bytes;

      return retVal;
    } finally {
      // Runs on both normal return and exception, so the context never stays on the writer after
      // write ends.
      teardown(tcxt);
    }
  }

  public abstract void writeHeader(ExcelRawMessage rawMessage,
      DataObject header, TransformContext cxt) throws TransformException;

  public abstract void writeData(ExcelRawMessage rawMessage, DataObject data,
      TransformContext cxt) throws TransformException;

  public abstract void writeTrailer(ExcelRawMessage rawMessage,
      DataObject trailer, TransformContext cxt) throws TransformException;

  /**
   * Each primitive overload boxes its value with Wrapper and funnels into the Object overload,
   * which passes a null format.
   */
  public void setCellValue(ExcelCell cell, boolean value, DesignerType type)
      throws TransformException {
    setCellValue(cell, Wrapper.box(value), type);
  }

  public void setCellValue(ExcelCell cell, char value, DesignerType type)
      throws TransformException {
    setCellValue(cell, Wrapper.box(value), type);

  }

  public void setCellValue(ExcelCell cell, double value, DesignerType type)
      throws TransformException {
    setCellValue(cell, Wrapper.box(value), type);

  }

  public void setCellValue(ExcelCell cell, int value, DesignerType type)
      throws TransformException {
    setCellValue(cell, Wrapper.box(value), type);

  }

  public void setCellValue(ExcelCell cell, Object value, String format,
      DesignerType type) throws TransformException {
    excelFunctions.setCellValue(cell, value, format, type);
  }

  public void setCellValue(ExcelCell cell, Object value, DesignerType type)
      throws TransformException {
    excelFunctions.setCellValue(cell, value, null, type);
  }

  public void insertTableRow(ExcelTable excelTable, int rowIndex)
      throws ExcelException {
    excelFunctions.insertTableRow(excelTable, rowIndex);

  }

  public void onTableRowCompleted(ExcelTable excelTable, int rowIndex) throws ExcelException {
    excelFunctions.onTableRowCompleted(excelTable, rowIndex);
  }

  /**
   * Casts the message to ExcelRawMessage, so any other RawMessage type fails with
   * ClassCastException. Returns the sheet's index and creates the sheet when the name is not yet
   * present.
   */
  protected int toSheetIndex(RawMessage rawMessage, String sheetName)
      throws ExcelException {
    ExcelRawMessage excelRawMessage = (ExcelRawMessage) rawMessage;
    return excelRawMessage.getOrCreateSheet(sheetName);
  }

  /**
   * Same lookup-or-create as toSheetIndex, but the resulting index is discarded; callers use it
   * only for the side effect of the sheet existing.
   */
  protected static void ensureSheet(RawMessage rawMessage, String sheetName)
      throws ExcelException {
    ExcelRawMessage excelRawMessage = (ExcelRawMessage) rawMessage;
    excelRawMessage.getOrCreateSheet(sheetName);
  }

  protected static void ensureSheet(RawMessage rawMessage, int sheetIndex)
      throws ExcelException {
    ExcelRawMessage excelRawMessage = (ExcelRawMessage) rawMessage;
    excelRawMessage.getOrCreateSheet(sheetIndex);
  }

  protected void onError(ExcelException e) throws TransformException {
    getExceptionHandler().onException(e);
  }

  protected final ExceptionHandler getExceptionHandler() {
    return this.exceptionHandler;
  }

  public final void setExceptionHandler(ExceptionHandler exceptionHandler) {
    this.exceptionHandler = exceptionHandler;
  }

  public ExcelTableIntr nodeAsTable(ExcelRawMessage excelRawMessage,
      int worksheet, int rowStart, int columnStart, int rowEnd, int columnEnd,
      boolean transpose, boolean skipFirstRow) throws TransformException {
    return excelFunctions.getAsTable(excelRawMessage, worksheet, rowStart,
        columnStart, rowEnd, columnEnd, transpose, skipFirstRow);

  }

  /**
   * currentColumn is compared with the table width rather than with the absolute column, so it is
   * a 1-based position inside the table. Example: start 3 and end 5 give a width of 3; column 3
   * passes and column 4 throws Excel111 with the field name, 4 and 3, tagged with the section and
   * field name.
   */
  protected void checkTableColumnInRange(int currentColumn,
      int tableStartColumn, int tableEndColumn, DataObjectSection section,
      String fieldName) throws ExcelException {

    int tableSize = tableEndColumn - tableStartColumn + 1;
    if (currentColumn > tableSize) {
      ExcelException e;

      e = ExcelResource.createExcelExceptionFormatted("Excel111", new Object[] { fieldName, Parsing.toString(currentColumn), Parsing.toString(tableSize ) });
     
      e.setField(section, null);
      e.setFieldName(fieldName);
      throw e;
    }
  }

  /**
   * Used until setExceptionHandler is called; each write call replaces it with the handler passed
   * in.
   */
  private ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
  private TransformContext transformContext;

}
