/*
 * Abstract workbook message whose sheet and cell operations all delegate to the ExcelFunctions
 * given at construction, passing this message as the workbook to act on. It also records whether
 * it may be written and whether it came from a template; setWritable sets both together, while the
 * package-private writable field can be changed on its own. Subclasses supply populateProperties.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.runtime.AbstractRawMessage;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.PropertyMap;

public abstract class ExcelRawMessage extends AbstractRawMessage
{
    protected ExcelRawMessage(ExcelFunctions excelFunctions)
  {
    this.excelFunctions = excelFunctions;
  }
 
    public boolean isWritable()
  {
    return writable;
  }

    public void setWritable(boolean writable, boolean templateBased)
  {
    this.writable = writable;
    this.templateBased = templateBased;
  }

    public ExcelFunctions getExcelFunctions()
  {
    return excelFunctions;
  }

  public abstract void populateProperties(PropertyMap propertyMap);

    public String[] getSheetNames()
  {
    return excelFunctions.getSheetNames(this);
  }

    public int getNumberOfSheets()
  {
    return excelFunctions.getSheetCount(this);
  }

    public String getSheetName(int sheet) throws ExcelException
  {
    return excelFunctions.getSheetName(this, sheet);
  }

    public int getSheetIndex(String sheetName) throws ExcelException
  {
    return excelFunctions.getSheetIndex(this, sheetName);
  }

  /**
   * Makes the same excelFunctions.getSheetIndex call as getSheetIndex, so both names return the
   * same result.
   */
  public int getSheet(String sheetName) throws ExcelException
  {
      return excelFunctions.getSheetIndex(this, sheetName);
    }

  public String getCellText(int sheetIndex, int row, int col) throws ExcelException 
  {
    return excelFunctions.getCellText(this, sheetIndex, row, col);
  }

  /**
   * The overload without a format string uses a separate getCellValue entry on ExcelFunctions, not
   * the formatted one with a null format.
   */
  public Object getCellValue(int sheetIndex, int row, int col, DesignerType type) throws ExcelException 
  {
    Object cellValue = excelFunctions.getCellValue(this, sheetIndex, row, col, type);
    return cellValue;
  }

  public Object getCellValue(int sheetIndex, int row, int col, String formatString, DesignerType dtype) throws ExcelException
  {
    Object cellValue;
    
    cellValue = excelFunctions.getCellValue(this, sheetIndex, row, col, formatString, dtype);
    return cellValue;
  }

  /**
   * Addresses the cell by sheet index, row and column directly, unlike
   * ExcelOutputWriter.setCellValue, which goes through an ExcelCell.
   */
  public void setCellValue(int sheetIndex, int row, int col, Object o, String formatString, DesignerType dtype) throws ExcelException
  {
  
    excelFunctions.setCellValue(this, sheetIndex, row, col, o, formatString, dtype);
  }

  public int createSheet(String sheetName) throws ExcelException
  {
    return excelFunctions.createSheet(this, sheetName);
  }
  
  public int createSheet(int sheetIndex) throws ExcelException
  {
    return excelFunctions.createSheet(this, sheetIndex);
  }
  
  /**
   * Returns the index of the named sheet, with creation of a missing sheet left to
   * ExcelFunctions.getOrCreateSheet.
   */
  public int getOrCreateSheet(String sheetName) throws ExcelException
  {
    return excelFunctions.getOrCreateSheet(this, sheetName);
  }
  
  public int getOrCreateSheet(int sheetIndex) throws ExcelException
  {
    return excelFunctions.getOrCreateSheet(this, sheetIndex);
  }
  
  public boolean isTemplateBased()
  {
    return templateBased;
  }
  
  protected ExcelFunctions excelFunctions;
  boolean writable;
  private boolean templateBased;
  /**
   * String constants for two format names and two property keys; no method in this class reads
   * them.
   */
  public static final String XLS = "xls";
  public static final String XLSX = "xlsx";
  public static final String EXCEL_PASSWORD = "excel.password";
  public static final String EXCEL_FORMAT = "excel.format";
}
