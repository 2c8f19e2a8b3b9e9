/*
 * Declares the operations the Excel runtime needs from a spreadsheet backend: opening or creating
 * a workbook message, reading sheets, rows, cells and comments, writing values and sheets, reading
 * and writing whole tables, serializing the workbook and searching. Most reads come in pairs, with
 * the sheet given either by index or by name. ExcelInputParser gets an implementation from
 * ExcelDataFunctions.createFunctions for an implementation type and keeps it as long as
 * getImplType still matches. ExcelFindHelper runs its search only through getRowCount,
 * getColumnCount and getCellText.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.StringList;

import java.io.IOException;

import javax.naming.NamingException;

public interface ExcelFunctions {
    /**
     * The short forms take a whole sheet. The long forms also take a cell range and two flags, one
     * for a heading row and one for object-valued cells.
     */
    public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage, int worksheetIndex)
            throws ExcelException;

    public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage, String worksheetName)
            throws ExcelException;

    public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage,
                                     int worksheetIndex, int startRow, int startColumn,
                                     int endRow, int endColumn, 
                                     boolean hasColumnHeadings, boolean cellValueIsObject)
            throws ExcelException;

    public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage, String worksheetName,
                                     int startRow, int startColumn,
                                     int endRow, int endColumn, 
                                     boolean hasColumnHeadings, boolean cellValueIsObject)
            throws ExcelException;

    /**
     * Unlike most members, the sheet count and sheet-name list declare no checked exception.
     */
    public int getSheetCount(ExcelRawMessage excelRawMessage);

    public String[] getSheetNames(ExcelRawMessage excelRawMessage);
    
    public String getSheetName(ExcelRawMessage excelRawMessage, int sheetIndex) throws ExcelException;
    
    public boolean isSheetVisible(ExcelRawMessage excelRawMessage, int sheetIndex) 
        throws ExcelException;
    
    public boolean isSheetVisible(ExcelRawMessage excelRawMessage, String sheetName) 
        throws ExcelException;
    
    public ExcelCell getCell(ExcelRawMessage excelRawMessage, int worksheetIndex, int row, int column)
            throws ExcelException;

    public ExcelCell getCell(ExcelRawMessage excelRawMessage, String worksheetName, int row, int column)
            throws ExcelException;

    /**
     * ExcelFindHelper reads every candidate cell through this overload and gives the result
     * straight to a matcher. ExcelInputParser sends an ExcelException from it to its error handler
     * and returns null.
     */
    public String getCellText(ExcelCell excelCell) throws ExcelException;
    /**
     * This variant with an option argument declares no checked exception, unlike the other
     * getCellText forms.
     */
    public String getCellText(ExcelCell excelCell, int option);
    public String getCellText(ExcelRawMessage excelRawMessage, int worksheetIndex, int row, int column)
            throws ExcelException;

    public String getCellText(ExcelRawMessage excelRawMessage, String worksheetName, int row, int column)
        throws ExcelException;
    
    public String getCellComment(ExcelRawMessage excelRawMessage, String worksheetName, int row, int column)
        throws ExcelException;
    
    public String getCellComment(ExcelRawMessage excelRawMessage, int worksheetIndex, int row, int column)
        throws ExcelException;
    
    public String getCellComment(ExcelCell excelCell)
        throws ExcelException;

    /**
     * ExcelInputParser stores the returned object directly in a DataObject field, so its type must
     * suit the field described by designerType.
     */
    public Object getCellValue(ExcelCell excelCell, DesignerType designerType)
            throws ExcelException;

    public Object getCellValue(ExcelRawMessage excelRawMessage, int worksheetIndex, int row, 
            int column, DesignerType designerType)
            throws ExcelException;

    /**
     * These overloads add a date pattern for turning cell content into date values.
     */
    public Object getCellValue(ExcelCell excelCell, String datePattern, DesignerType designerType)
            throws ExcelException;

    public Object getCellValue(ExcelRawMessage excelRawMessage, int worksheetIndex, int row, 
            int column, String datePattern, DesignerType designerType)
        throws ExcelException;
    
    public StringList getRowCells(ExcelRawMessage excelRawMessage, String worksheetName, int rowIndex)
            throws ExcelException;

    public StringList getRowCells(ExcelRawMessage excelRawMessage, int worksheetIndex, int rowIndex)
            throws ExcelException;

    /**
     * ExcelFindHelper clamps its end row to this count and visits rows up to and including it.
     */
    public int getRowCount(ExcelRawMessage excelRawMessage, int worksheetIndex)
            throws ExcelException;

    public int getRowCount(ExcelRawMessage excelRawMessage, String worksheetName)
            throws ExcelException;

    public int getColumnCount(ExcelRawMessage excelRawMessage, int worksheetIndex)
            throws ExcelException;

    public int getColumnCount(ExcelRawMessage excelRawMessage, String worksheetName)
            throws ExcelException;

    /**
     * ExcelFindHelper calls this with row - 1 for the 1-based row it is scanning, and treats the
     * result plus one as its exclusive column bound.
     */
    public int getColumnCount(ExcelRawMessage excelRawMessage, int worksheetIndex, int rowIndex)
            throws ExcelException;

    public int getColumnCount(ExcelRawMessage excelRawMessage, String worksheetName, int rowIndex)
            throws ExcelException;

    /**
     * ExcelInputParser calls the two-argument form with a file-based or stream-based input source.
     * The three-argument form also takes a supportWrite flag.
     */
    public ExcelRawMessage createRawMessage(RawMessage rawMessage, TransformContext cxt) throws TransformException, IOException;
    public ExcelRawMessage createRawMessage(RawMessage rawMessage, boolean supportWrite, TransformContext cxt) throws TransformException, IOException;
    /**
     * ExcelInputParser compares this value with its POI, ASPOSE or JXL type to decide whether to
     * build a new backend.
     */
    public int getImplType();
    
    public ExcelRawMessage newRawMessage(TransformContext cxt) throws TransformException, IOException;
    
    /**
     * All range and position parameters are ints in the order startRow, sheetIndex, startCol, then
     * ignoreNullRows, endRow, endCol. Callers must keep this order, because a swapped int still
     * compiles.
     */
    public DataObjectSection readTable(String schemaClassName, RawMessage rawMessage, int startRow, 
                     int sheetIndex, int startCol, boolean ignoreNullRows, int endRow, int endCol  
                     ) throws IOException, NamingException, TransformException;
    /**
     * The write form takes no end row, only startRow, sheetIndex, startCol and endCol, in that
     * order.
     */
    public void writeTable(DataObjectSection section, RawMessage rawMessage, 
                     int startRow, int sheetIndex, int startCol, int endCol
                     ) throws IOException, NamingException, TransformException;
    
    
    public byte[] serializeWorkbookMessage(RawMessage rawMessage) throws TransformException;
    
    /**
     * Takes the general RawMessage type, as do serializeWorkbookMessage, readTable, writeTable and
     * getOrCreateSheet.
     */
    public int getSheetIndex(RawMessage rawMessage, String sheetName) throws ExcelException;

    public void setCellValue(ExcelCell excelCell, Object value, String datePattern, DesignerType designerType) 
        throws ExcelException;
    
    public void setCellValue(ExcelRawMessage excelRawMessage, int worksheetIndex, int row, int column, 
            Object value, String datePattern, DesignerType designerType) 
        throws ExcelException;
    
    /**
     * These table-row hooks take an ExcelTable and a row index.
     */
    public void insertTableRow(ExcelTable excelTable, int rowIndex) throws ExcelException;
            
    public void onTableRowCompleted(ExcelTable excelTable, int rowIndex) throws ExcelException;
    
    /**
     * A sheet can be created by name or at an insert position; both forms return an int.
     */
    public int createSheet(ExcelRawMessage excelRawMessage, String sheetName) throws ExcelException;
    
    public int createSheet(ExcelRawMessage excelRawMessage, int insertPosition)  throws ExcelException;
    
    public int getOrCreateSheet(RawMessage rawMessage, String sheetName) throws ExcelException;
    
    public int getOrCreateSheet(RawMessage rawMessage, int sheetIndex) throws ExcelException;
    
    /**
     * The long form has the same parameters as ExcelFindHelper.findFirst except the backend
     * argument.
     */
    public ExcelCell findFirst(ExcelRawMessage excelRawMessage, 
            int sheetIndex, String searchStr, int searchOptions) throws ExcelException;
    
    public ExcelCell findFirst(ExcelRawMessage excelRawMessage, 
            int sheetIndex, int startRowIndex, int startColIndex, 
            int endRowIndex, int endColIndex, String searchStr, int searchOptions) throws ExcelException;
    
} // public interface ExcelFunctions
