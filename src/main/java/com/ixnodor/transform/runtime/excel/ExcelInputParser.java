/*
 * Base class for parsers that turn an Excel workbook from an input source into an ExternalObject.
 * doParse keeps the transform context for the length of one call, makes sure an ExcelFunctions
 * backend of the chosen type exists, opens the workbook, and hands it to the subclass's
 * parseExcel. The other methods are helpers for subclasses. They read cell text and typed values
 * into DataObject fields and report conversion, position and mandatory-field errors to the
 * exception handler. Before reporting, they attach the field and, when there is one, the cell's
 * A1-style name and sheet.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.runtime.AbstractInputParser;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StreamInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public abstract class ExcelInputParser extends AbstractInputParser {
    /**
     * Created by initFunctions and reused across parses while the backend type stays the same.
     */
    ExcelFunctions excelFunctions;
    /**
     * Values for implType, which choose the backend built by ExcelDataFunctions.createFunctions.
     */
    public static final int POI = 1;
    public static final int ASPOSE = 2;
    public static final int JXL = 3;
    private final int implType;
    /**
     * Set only during doParse, so getTransformContext returns null before and after a parse.
     */
    private TransformContext transformContext;
    
    
    protected ExcelInputParser (AbstractServiceElement serviceElement, int implType) {
        super(serviceElement);
        this.implType = implType;
    }
    
    /**
     * Builds a new backend only when there is none or the current one reports a different type, so
     * repeated parses reuse one instance.
     */
    void initFunctions(int implType) throws ExcelException {
        if (excelFunctions == null || excelFunctions.getImplType() != implType) {
            this.excelFunctions = ExcelDataFunctions.createFunctions(implType);
        }
    }
        
    /**
     * Reports a null mandatory field with code Excel102a and no cell location. It does nothing
     * when the field has a value.
     */
    protected void columnInvalidForMandatoryField(DataObject object, int fieldIndex) throws TransformException {
        if (object.isNull(fieldIndex)) {
            String fldName = object.getFieldName(fieldIndex);
            ExcelException excelParsingException = 
                ExcelResource.createExcelExceptionFormatted("Excel102a", fldName);
            excelParsingException.setField(object, fieldIndex, null);
            onError(excelParsingException);
        }
    }
    
    /**
     * Like columnInvalidForMandatoryField but uses code Excel102, and adds the cell and sheet when
     * a cell is given.
     */
    protected void assertNotNull(DataObject object, int fieldIndex, 
                                        ExcelCell excelCell) throws TransformException {
        if (object.isNull(fieldIndex)) {
            String fldName = object.getFieldName(fieldIndex);
            ExcelException excelParsingException = 
                ExcelResource.createExcelExceptionFormatted("Excel102", fldName);
            excelParsingException.setField(object, fieldIndex, null);
            if (excelCell != null) {
                setErrorCell(excelParsingException, excelCell);
            }
            onError(excelParsingException);
        }
    }
       
    
    protected static boolean isNotEmpty(String str) {
        return StringUtils.isNotEmpty(str);
    }
    
    protected static boolean isEmpty(String str) {
        return StringUtils.isEmpty(str);
    }
      
    public TransformContext getTransformContext() {
        return transformContext;
    }

    protected void setupLocal(TransformContext cxt) {
        transformContext = cxt;
    }

    protected void teardownLocal(TransformContext cxt) {
        // release references
        transformContext = null;
    }
    
    /**
     * The context is set before the backend and workbook are created so that parseExcel can use
     * it. A TransformException passes through unchanged. An IOException becomes Excel120 and any
     * other exception becomes Excel121, each with the original message and cause. teardownLocal
     * runs on every path.
     */
    protected ExternalObject doParse(InputSource is, TransformContext cxt) throws TransformException {
        getPreferredEncoding(is, cxt);
        ExcelRawMessage excelRawMessage = null;
        try {
            setupLocal(cxt);
            initFunctions(implType);
            excelRawMessage = createWorkBookMessage(is.getAsStream(), cxt);
            ExternalObject obj = parseExcel(excelRawMessage, cxt);
            // Properties are copied from the workbook message only after parseExcel returns
            // successfully.
            excelRawMessage.populateProperties(obj);
            return obj;
        }
        catch(TransformException e) {
            throw e;
        }
        catch (IOException e) {
            throw ExcelResource.createExcelExceptionFormatted("Excel120", e.getMessage(), e);
        }
        catch (Exception e) {
            throw ExcelResource.createExcelExceptionFormatted("Excel121", e.getMessage(), e);
        }
        finally {
            teardownLocal(cxt);
        }
    }
    
    /**
     * Runs with the context set and the backend ready; the workbook message passed in is already
     * opened.
     */
    protected abstract ExternalObject parseExcel(ExcelRawMessage excelRawMessage, TransformContext cxt) 
        throws TransformException;
    
    protected ExcelRawMessage createWorkBookMessage(String fileName, TransformContext cxt) 
            throws IOException, TransformException {
        return excelFunctions.createRawMessage(new FileInputSource(fileName), cxt);
    }
    
    protected ExcelRawMessage createWorkBookMessage(InputStream is, TransformContext cxt) throws 
            IOException, TransformException {
        return excelFunctions.createRawMessage(new StreamInputSource(is), cxt);
    }
    
    public ExcelCell getCell(ExcelRawMessage excelRawMessage, int worksheetIndex, int row, int column) throws TransformException {
        return excelFunctions.getCell(excelRawMessage, worksheetIndex, row, column);
    }
    
    /**
     * An ExcelException goes to the exception handler. If the handler does not throw, the caller
     * gets null rather than text.
     */
    public String getCellText(ExcelCell excelCell) throws TransformException {
        try {
            return excelFunctions.getCellText(excelCell);
        }
        catch (ExcelException e) {
            onError(e);
            return null; 
        }
    }
    
    public String getCellText(ExcelRawMessage excelRawMessage, int worksheet, int row, int column) 
                throws TransformException {
        try {
            return excelFunctions.getCellText(excelRawMessage, worksheet, row, column);
        } catch (ExcelException e) {
            onError(e);
            return null;
        }
    }
    
    /**
     * On failure the error is tagged with the cell's location before it is reported. The three
     * position setters follow this pattern and differ only in which cell setter they call.
     */
    public void setSheetIndex(ExcelCell cell, int sheetIndex, int row, int column) 
                throws TransformException {
        try {
            cell.setSheetIndex(sheetIndex, row, column);
        } catch (TransformException e) {
            setErrorCell(e, cell);
            onError(e);
        }
    }
    
    public void setRowCol(ExcelCell cell, int row, int column) 
        throws TransformException {
    try {
        cell.setRowCol(row, column);
    } catch (TransformException e) {
        setErrorCell(e, cell);
        onError(e);
        }
    }
    
    public void setCol(ExcelCell cell, int column) 
        throws TransformException {
    try {
        cell.setCol(column);
    } catch (TransformException e) {
        setErrorCell(e, cell);
        onError(e);
        }
    }

    /**
     * Converts a text value with ExcelConversionFunctions and stores it in field fi. Returns true
     * on success. Returns false once the error has been reported and the handler has not thrown.
     * Exceptions other than TransformException are wrapped in ExcelParsingException so they can
     * carry field and cell context.
     */
    public boolean updateCellValue(DataObject obj, int fi, ExcelCell excelCell, 
                String cellValueStr, String inputDatePattern, DesignerType designerType) 
                throws TransformException {
        try {
            Object cellValue = ExcelConversionFunctions.toDesignerValue(cellValueStr, inputDatePattern, designerType);
            obj.setField(fi, cellValue);
            return true;
        } catch (TransformException e) {
            return handleTransformException(obj, fi, excelCell, e);
        } catch (Exception e) {
            ExcelParsingException excelParsingException = 
                new ExcelParsingException(e.getMessage(), e);
            return handleTransformException(obj, fi, excelCell, excelParsingException);
        }
    }
    
    /**
     * Same as the overload above with a null date pattern.
     */
    public boolean updateCellValue(DataObject obj, int fi, ExcelCell excelCell, 
                String cellValueStr, DesignerType designerType) 
                throws TransformException {
            try {
                Object cellValue = ExcelConversionFunctions.toDesignerValue(cellValueStr, null, designerType);
                obj.setField(fi, cellValue);
                return true;
            } catch (TransformException e) {
                return handleTransformException(obj, fi, excelCell, e);
            } catch (Exception e) {
                ExcelParsingException excelParsingException = 
                    new ExcelParsingException(e.getMessage(), e);
                return handleTransformException(obj, fi, excelCell, excelParsingException);
            }
        }
        
    /**
     * Reads a typed value from the backend instead of converting text, with the same true/false
     * result and error handling as updateCellValue.
     */
    public boolean getCellValue(DataObject obj, int fi, ExcelCell exceCell, 
                DesignerType designerType) throws TransformException {
        try {
            Object cellValue = excelFunctions.getCellValue(exceCell, designerType);
            obj.setField(fi, cellValue);
            return true;
        } catch (TransformException e) {
            return handleTransformException(obj, fi, exceCell, e);
        } catch (Exception e) {
            ExcelParsingException excelParsingException = 
                new ExcelParsingException(e.getMessage(), e);
            return handleTransformException(obj, fi, exceCell, excelParsingException);
        }
    }
                    
    /**
     * Attaches the field and cell to the exception and reports it; an exception thrown by the
     * handler leaves this method instead of the false result.
     */
    private boolean handleTransformException(DataObject obj, int fi, 
            ExcelCell excelCell, TransformException e) throws TransformException {
        e.setField(obj, fi, null);
        setErrorCell(e, excelCell);
        onError(e);
        return false;
    }
    
     
    public boolean getCellValue(DataObject obj, int fi, ExcelCell exceCell, 
            String dateFormat, DesignerType designerType) throws TransformException {
        try {
            Object cellValue = excelFunctions.getCellValue(exceCell,
                    dateFormat, designerType);
            obj.setField(fi, cellValue);
            return true;
        } catch (TransformException e) {
            return handleTransformException(obj, fi, exceCell, e);
        } catch (Exception e) {
            ExcelParsingException excelParsingException = 
                new ExcelParsingException(e.getMessage(), e);
            return handleTransformException(obj, fi, exceCell, excelParsingException);
        }
    }

    protected void setErrorCell(TransformException e, ExcelCell excelCell) {
        // Cells with a row or column below 1, such as the -1,-1 cell ExcelFindHelper returns on no
        // match, add no location. A cell at row 3, column 2 adds Cell "B3" and its sheet name.
        if (excelCell != null 
                && excelCell.getRow() > 0 
                && excelCell.getCol() > 0) {
            e.setContextProperty("Cell", getCellName(excelCell));
            e.setContextProperty("Sheet", excelCell.getSheetName());
        }
    }

    /**
     * Columns are 1-based here and shifted to 0-based for getColumnName. For example, column 1 and
     * row 5 give "A5".
     */
    public static String getCellName(ExcelCell excelCell) {
        return getColumnName(excelCell.getCol() - 1) + getRowName(excelCell.getRow());
    }
    
    public static String getCellName(int col, int row) {
        return getColumnName(col-1) + getRowName(row);
    }

    /**
     * Adds the code of 'A' to a 0-based column and returns one character, so 0 to 25 map to A to
     * Z.
     */
    public static char getColumnName(int column) {
        return (char) (column + 65);
    }

    public static String getRowName(int row) {
        return Integer.toString(row);
    }
    
    /**
     * Whether reporting stops the parse is up to the exception handler: if it returns, callers go
     * on with their fallback values.
     */
    protected void onError(TransformException e) throws TransformException {
        getExceptionHandler().onException(e);
    }
    
    /**
     * The table section is attached to a construction error before it is rethrown; unlike onError,
     * this always throws.
     */
    public ExcelTable createTable(DataObjectSection section, int startRow, int startColumn, 
            int endRow, int endColumn, int sheetIndex, RawMessage rawMessage) 
            throws ExcelException {
        try {
            return new ExcelTable(startRow, startColumn, endRow, endColumn, sheetIndex, rawMessage);
        } catch (ExcelException e) {
            e.setField(section, null);
            throw e;
        }
    }
    
    public ExcelTable createTable(DataObjectSection section, int startRow, int startColumn, 
            int endRow, int endColumn, String sheetName, RawMessage rawMessage) 
            throws ExcelException {
        try {
            return new ExcelTable(startRow, startColumn, endRow, endColumn, sheetName, rawMessage);
        } catch (ExcelException e) {
            e.setField(section, null);
            throw e;
        }
    }
    
    protected void checkTableColumnInRange(int currentColumn, int tableStartColumn, 
            int tableEndColumn, DataObjectSection section, String fieldName) 
            throws ExcelException {
        // currentColumn counts from the table's first column. With columns 3 to 7 the size is 5,
        // so a currentColumn of 6 throws Excel111 with the field name, 6 and 5.
        int tableSize = tableEndColumn-tableStartColumn + 1;
        if (currentColumn > tableSize) {
            ExcelException e = 
                ExcelResource.createExcelExceptionFormatted(
                "Excel111", new Object[]{ fieldName, Parsing.toString(currentColumn),
                Parsing.toString(tableSize) });
            e.setField(section, null);
            e.setFieldName(fieldName);
            throw e;
        }
    }
    
    /**
     * rawMessage must be an ExcelRawMessage. An unknown sheet name is reported, and -1 is returned
     * if the handler does not throw.
     */
    protected int toSheetIndex(RawMessage rawMessage, String sheetName) 
        throws TransformException {
    
        try {
            ExcelRawMessage excelRawMessage = (ExcelRawMessage)rawMessage;
            return excelRawMessage.getSheetIndex(sheetName);
        } catch (ExcelException e) {
            onError(e);
            return -1;
        }
    }
    
}
