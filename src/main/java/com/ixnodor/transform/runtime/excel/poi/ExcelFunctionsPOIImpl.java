/*
 * Reads and writes spreadsheet cells, rows, tables and whole workbooks through Apache POI for the
 * transform runtime's Excel messages. Most public methods cast the ExcelRawMessage to
 * ExcelPOIRawMessage, fetch a POI Sheet by 0-based index or by name, and turn the caller's 1-based
 * row and column numbers into POI's 0-based ones. Reads go through toDesignerValue, which
 * evaluates formulas with an evaluator cached on the instance for the last workbook seen, then
 * converts by POI cell type through ExcelConversionFunctions. Writes go through setCellValueImpl,
 * which gives dates styles shared per workbook through a static weak map. serializeWorkbookMessage
 * recomputes every formula before producing bytes and encrypts them when a password property is
 * set.
 */
package com.ixnodor.transform.runtime.excel.poi;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.excel.AbstractExcelFunctions;
import com.ixnodor.transform.runtime.excel.AbstractExcelTable;
import com.ixnodor.transform.runtime.excel.ExcelConversionFunctions;
import com.ixnodor.transform.runtime.excel.ExcelException;
import com.ixnodor.transform.runtime.excel.ExcelRawMessage;
import com.ixnodor.transform.runtime.excel.ExcelResource;
import com.ixnodor.transform.runtime.excel.ExcelTable;
import com.ixnodor.transform.runtime.excel.ExcelTableIntr;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.naming.NamingException;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Instances keep a formula evaluator between calls, so one instance carries state from one read to
 * the next; the date style map is static and shared by all instances.
 */
public class ExcelFunctionsPOIImpl extends AbstractExcelFunctions {
    protected static Log log = LogFactory.getLog(ExcelFunctionsPOIImpl.class);
    /**
     * Paired with cachedWorkbook: the evaluator is only valid for that workbook and is rebuilt by
     * initFormulaEvaluatorCache when a different workbook object arrives.
     */
    private FormulaEvaluator cachedEvaluator;
    private Workbook cachedWorkbook;
    /**
     * Used only to render date-formatted numeric cells as text when the caller asks for a non-date
     * designer type.
     */
    private DataFormatter formatter = new DataFormatter();
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int MINUTES_PER_HOUR = 60;
    private static final int HOURS_PER_DAY = 24;
    private static final int SECONDS_PER_DAY = 86400;
    private static final int BAD_DATE = -1;
    /**
     * 24 * 60 * 60 * 1000, used by getJavaDate to turn the fractional part of a serial day number
     * into milliseconds.
     */
    private static final long DAY_MILLISECONDS = 86400000L;
    /**
     * Keys are held weakly, so a workbook's entry goes away once the workbook itself is
     * unreachable; the outer map is synchronized because every instance and thread shares it. Each
     * inner map takes a designer type to the index of the cell style made for it in that workbook.
     */
    private static final Map<Workbook, Map<DesignerType, Short>> dateStyleIndexes = Collections.synchronizedMap(new WeakHashMap<Workbook, Map<DesignerType, Short>>());

    /**
     * Worksheet is a 0-based sheet index, while row and column are 1-based; returns null when the
     * row or cell doesn't exist.
     */
    public String getCellText(ExcelRawMessage excelRawMessage, int worksheet, int row, int column) throws ExcelException {
        return getCellText(getPOISheet(excelRawMessage, worksheet),row,column);
    }

    public int getImplType() {
        return 1;
    }

    /**
     * The new message receives this instance, linking it back to these functions.
     */
    public ExcelRawMessage newRawMessage(TransformContext cxt) throws TransformException {
        return new ExcelPOIRawMessage(cxt, this);
    }

    public String getCellText(ExcelRawMessage excelRawMessage, String worksheet, int row, int column) throws ExcelException {
        return getCellText(getPOISheet(excelRawMessage, worksheet),row,column);
    }

    /**
     * Returns only the plain text of the comment, dropping rich-text formatting; null when the
     * cell or its comment is missing.
     */
    public String getCellComment(ExcelRawMessage excelRawMessage, int worksheet, int row, int column) throws ExcelException {
        Sheet poiSheet = getPOISheet(excelRawMessage, worksheet);
        Cell cell = getCell(poiSheet, row, column);
        if (cell != null) {
            Comment cellComment = cell.getCellComment();
            if ( cellComment != null) {
                RichTextString richTextString = cellComment.getString();
                return richTextString.getString();
            }
        }
        return null;
    }

    public Object getCellValue(ExcelRawMessage excelRawMessage, int sheetIndex, int row, int col, String format, DesignerType type) throws ExcelException {
        return getCellValue(getPOISheet(excelRawMessage, sheetIndex), row, col,format,type);
    }

    public void setCellValue(ExcelRawMessage excelRawMessage, int worksheet, int row, int col, Object value, String format, DesignerType type) throws ExcelException {
        // The template flag is passed as ignoreStyles, so on template-based messages dates keep
        // the template's cell style instead of getting a generated date style.
        setCellValue(getPOISheet(excelRawMessage, worksheet), row, col, value, format,excelRawMessage.isTemplateBased(), type);
    }
    
    /**
     * rowIndex arrives 1-based and is made 0-based first. For a template-based message, inserting
     * at the table's own first row does nothing, since that row is already there; elsewhere rows
     * are shifted down one and the start row's styles are copied onto the new row. Example: start
     * row 3, insert at 5 and last row index 9: rowIndex 4, startRow 2, maxExistingRows 10, rows
     * 4..10 shift down one, then styles from row 2 are copied to row 4 across the table's columns.
     * Without a template the row is just created.
     */
    public void insertTableRow(ExcelTable excelTable, int rowIndex) throws ExcelException {
        ExcelRawMessage rawMessage = excelTable.getRawMessage();
        Sheet sheet = getPOISheet(rawMessage, excelTable.getSheet());
        rowIndex--;
        if ( rawMessage.isTemplateBased()) {
            int startRow = excelTable.getStartRow()-1;
            if (rowIndex != startRow) {
                int maxExistingRows = sheet.getLastRowNum() + 1;
                // When the insertion point lies past every existing row there is nothing to shift,
                // so only the row is created.
                if (maxExistingRows >= rowIndex) sheet.shiftRows(rowIndex, maxExistingRows, 1);
                else {
                	sheet.createRow(rowIndex);
                }
                int startCol = excelTable.getStartCol()-1;
                int endCol = excelTable.getEndCol()-1;
                copyStyles(sheet,startRow, rowIndex, startCol,endCol);
            }
        } else
            sheet.createRow(rowIndex);
    }

    // target row is zero based
    private void copyStyles(Sheet sheet, int fromRow,int toRowIndex, int startCol,int endCol) {
        // All indexes here are 0-based. Only columns that have a cell in the template row are
        // touched; the target cell receives the template cell's style object.
        Row templateRow = sheet.getRow(fromRow);
        Row currentRow = sheet.getRow(toRowIndex);
        if (currentRow == null)
        	currentRow = sheet.createRow(toRowIndex);
        for (int i = startCol; i <= endCol; i++) {
            Cell templateCell = templateRow.getCell(i);
            if ( templateCell != null) {
                // getOrCreateCell takes a 1-based column and subtracts one, so the 0-based i is
                // raised by one here.
                Cell cell = getOrCreateCell( currentRow, i+1);
                CellStyle cellStyle = templateCell.getCellStyle();
                cell.setCellStyle(cellStyle);
            }
        }
    }

    // index is 1 based
    public int createSheet(ExcelRawMessage excelRawMessage, String sheetName) {
        ExcelPOIRawMessage excelAsposeRawMessage = toPOIRawMessage(excelRawMessage);
        Workbook worksheets = excelAsposeRawMessage.getWorkbook();
        worksheets.createSheet(sheetName);
        // The new sheet is the last one: its 0-based index is the count less one, as with the
        // other implementations.
        return getSheetCount(excelRawMessage) - 1;
    }

    /**
     * Appends unnamed sheets until index sheet exists and returns sheet unchanged. Example: 2
     * sheets and sheet 4 creates three sheets at indexes 2, 3 and 4; if the index already exists
     * the loop never runs.
     */
    public int createSheet( ExcelRawMessage excelRawMessage, int sheet) {
        ExcelPOIRawMessage excelAsposeRawMessage = toPOIRawMessage(excelRawMessage);
        Workbook worksheets = excelAsposeRawMessage.getWorkbook();
        int sheetCount = getSheetCount(excelRawMessage);
        for ( int i = sheetCount; i <= sheet ; i ++ ) {
            worksheets.createSheet();
        }
        return sheet;
    }

    /**
     * Row is 1-based; see the private getRowCells for how gaps are filled.
     */
    public StringList getRowCells( ExcelRawMessage excelRawMessage, String worksheet, int row) throws ExcelException {
        return getRowCells(getPOISheet(excelRawMessage, worksheet),row);
    }

    public StringList getRowCells( ExcelRawMessage excelRawMessage,final int worksheet, int row) throws ExcelException {
        return getRowCells(getPOISheet( excelRawMessage, worksheet),row);
    }

    /**
     * The last row index plus one, so rows missing in the middle still count: a sheet with rows
     * only at indexes 0 and 9 reports 10.
     */
    public int getRowCount( ExcelRawMessage excelRawMessage ,final int worksheetIndex) throws ExcelException {
        Sheet sheet = getPOISheet(excelRawMessage,worksheetIndex);
        return sheet.getLastRowNum()+1;
    }

    
    public int getRowCount( ExcelRawMessage excelRawMessage, final String worksheetIndex) throws ExcelException {
        Sheet sheet = getPOISheet(excelRawMessage, worksheetIndex);
        return sheet.getLastRowNum()+1;
    }

    public int getColumnCount( ExcelRawMessage excelRawMessage, final int worksheetIndex) throws ExcelException {
        Sheet sheet = getPOISheet(excelRawMessage,worksheetIndex);
        return getColumnCount(sheet);
    }

    /**
     * Scans every row index up to the last, taking the widest row. POI's getLastCellNum is one
     * past the last cell index, so the minus one and the final plus one cancel: rows with 3 and 5
     * cells give maxCol 4 and a result of 5. A row without cells reports -1 and so never wins the
     * max; with no rows the result is 0.
     */
    private int getColumnCount(Sheet sheet) {
        int maxCol = -1;
        for (int i = 0; i <= sheet.getLastRowNum(); i++) {
            Row row = sheet.getRow(i);
            if (row != null) {
                int lastCellNum = row.getLastCellNum() - 1;
                maxCol = Math.max(lastCellNum, maxCol);
            }
        }
        return maxCol + 1;
    }

    public int getColumnCount( ExcelRawMessage excelRawMessage, final String worksheetIndex) throws ExcelException {
        Sheet sheet = getPOISheet(excelRawMessage, worksheetIndex);
        return getColumnCount(sheet);
    }

    /**
     * Unlike getCell, this row index goes straight to POI, so it is 0-based; the result is the
     * row's getLastCellNum as POI reports it, and 0 when the row doesn't exist.
     */
    public int getColumnCount( ExcelRawMessage excelRawMessage, final int worksheetIndex, int row) throws ExcelException {
        Sheet sheet = getPOISheet(excelRawMessage, worksheetIndex);
        Row sheetRow = sheet.getRow(row);
        if ( sheetRow != null ) {
           return sheetRow.getLastCellNum();
        } else
            return 0;
    }

    public ExcelRawMessage createRawMessage(final RawMessage fileInputSource, final TransformContext cxt) throws TransformException, IOException {
         return new ExcelPOIRawMessage(fileInputSource,cxt,false,this);

    }

    /**
     * The writable flag is handed to the message; the other overload always passes false.
     */
    public ExcelRawMessage createRawMessage(final RawMessage fileInputSource, boolean writable, final TransformContext cxt) throws TransformException, IOException {
         return new ExcelPOIRawMessage(fileInputSource,cxt,writable,this);
    }

    public int getSheetCount(ExcelRawMessage excelRawMessage) {
        return toPOIRawMessage(excelRawMessage).getWorkbook().getNumberOfSheets();
    }

    /**
     * Plain cast: any other ExcelRawMessage implementation raises ClassCastException here.
     */
    private ExcelPOIRawMessage toPOIRawMessage(ExcelRawMessage excelRawMessage) {
        return (ExcelPOIRawMessage) excelRawMessage;
    }

    public String[] getSheetNames(ExcelRawMessage excelRawMessage ) {
        Workbook workbook = toPOIRawMessage(excelRawMessage).getWorkbook();
        int numberOfSheets = workbook.getNumberOfSheets();
        String [] toRet = new String[numberOfSheets];
        for (int i = 0; i < numberOfSheets; i++) {
            String sheetName = workbook.getSheetName(i);
            toRet[i] = sheetName;
        }
        return toRet;
    }

    public String getSheetName(ExcelRawMessage excelRawMessage, int sheetIndex) throws ExcelException {
        try {
            return getPOISheet(excelRawMessage, sheetIndex).getSheetName();
        } catch ( IllegalArgumentException e) {
            return invalidSheetIndex(sheetIndex, e);
        }
    }

    /**
     * A sheet counts as visible only when it is neither hidden nor very hidden; the false return
     * is reached only if invalidSheetIndex returns instead of throwing.
     */
    public boolean isSheetVisible(ExcelRawMessage excelRawMessage,int sheetIndex) throws ExcelException {
        try {
            Workbook workbook = toPOIRawMessage(excelRawMessage).getWorkbook();
            return !workbook.isSheetHidden(sheetIndex) && !workbook.isSheetVeryHidden(sheetIndex);
        } catch ( IllegalArgumentException e) {
            invalidSheetIndex(sheetIndex, e);
            return false;
        }
    }

    public ExcelTableIntr getAsTable(final ExcelRawMessage excelRawMessage, final int worksheet, final int rowStart, final int columnStart, final int rowEnd, final int columnEnd, boolean transpose, final boolean skipFirstRow) throws ExcelException {
        return new TablePOIImpl(excelRawMessage, worksheet, rowStart, columnStart, rowEnd, columnEnd, transpose, skipFirstRow);
    }

    public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage, final String worksheet, final int rowStart, final int columnStart, final int rowEnd, final int columnEnd, boolean transpose, final boolean skipFirstRow) throws ExcelException {
        // The sheet name is first resolved to an index through getSheetIndex; the bounds are
        // passed to the table as given.
        return new TablePOIImpl(excelRawMessage, getSheetIndex(excelRawMessage, worksheet), rowStart, columnStart, rowEnd, columnEnd, transpose, skipFirstRow);
    }

    public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage, final int worksheet) throws ExcelException {
        // Starts at 1,1 and passes -1 for both end bounds, leaving initBounds to settle how far
        // the table reaches; no transpose and no skipped header.
        return new TablePOIImpl(excelRawMessage, worksheet, 1, 1, -1, -1, false,false);
    }

    public ExcelTableIntr getAsTable(ExcelRawMessage excelRawMessage, final String worksheet) throws ExcelException {
        return new TablePOIImpl(excelRawMessage, getSheetIndex(excelRawMessage, worksheet), 1, 1, -1, -1, false,false);
    }


    /**
     * row is 1-based. Missing cells contribute fixNull of null text. Cells whose conversion throws
     * are logged and contribute the same, so later values keep their positions.
     */
    private StringList getRowCells(Sheet sheet,  int row) {
        StringList stringList = new StringList();
        // A missing row yields an empty list rather than null.
        Row rowCell = sheet.getRow( row - 1 );
        if ( rowCell == null )
            return stringList;
        // getLastCellNum is one past the last cell index, so every position up to the last cell
        // gets an entry. Example: cells only at indexes 0 and 3 give four entries, with positions
        // 1 and 2 holding fixNull of null.
        short lastCellIndex = rowCell.getLastCellNum();
        for ( int i = 0 ; i < lastCellIndex ; i++ ) {
            Cell cell = rowCell.getCell( i  );
            String cellText = null;
            try {
                cellText = getCellText(cell);
            } catch (ExcelException e) {
                log.error("Error reading cell " + i + " of row " + row, e);
            }
            stringList.add(StringUtils.fixNull(cellText));
        }
        return stringList;
    }


    Object getCellValue(Sheet sheet, int row, int column, String format, DesignerType type) throws ExcelException {
        return getCellValue(getCell(sheet,row,column),format,type);
    }

    /**
     * Row and column are 1-based. Returns null for a missing row, for a missing cell, and for a
     * column at or past getLastCellNum. Example: cells up to index 3 give lastCellNum 4; column 5
     * gives 4 <= 4 and null, while column 4 reads index 3.
     */
    Cell getCell(Sheet sheet, int row, int column) throws ExcelException {
        Row rowCell = sheet.getRow( row - 1);
        if ( rowCell != null) {
            if (rowCell.getLastCellNum() <= column -1)
                return null;
            Cell cell = rowCell.getCell(column - 1);
            return cell;
        }
        return null;
    }


    String getCellText(Sheet sheet, int row, int column) throws ExcelException {
        return getCellText(getCell(sheet,row,column));
    }

    /**
     * Asks for the string designer type with no format, so formula evaluation and conversion to
     * text all happen in toDesignerValue; the cast relies on that conversion returning a String.
     */
    String getCellText(Cell cell) throws ExcelException {
        if ( cell != null ) {
            String contents = (String) toDesignerValue(cell, null, DesignerType.DESIGNER_STRING_TYPE);
            return contents;
        } else
            return null;
    }

    
    Object getCellValue(Cell cell, String format, DesignerType designerType) throws ExcelException {
        if ( cell != null ) {
            Object value = toDesignerValue(cell, format,designerType);
            return value;
        } else
            return null;
    }
    
    private static Cell getPOICell( Sheet sheet, int row, int column) {
        Cell cell = sheet.getRow( row - 1 ).getCell( column - 1 );
        return cell;
    }


    /**
     * Non-static so the constructor can use the outer getPOISheet. Bounds such as rowStart,
     * rowEnd, columnStart, columnEnd, transpose and currentRow are fields set up by initBounds in
     * AbstractExcelTable and are used directly as POI indexes here.
     */
    class TablePOIImpl extends AbstractExcelTable {
        Sheet sheet;
        TablePOIImpl( ExcelRawMessage excelRawMessage, int sheetIndex,int rowStart, int columnStart, int rowEnd, int columnEnd, boolean transpose, final boolean skipFirstRow) throws ExcelException {
            this.sheet = getPOISheet(excelRawMessage, sheetIndex);
            initBounds(excelRawMessage, sheetIndex, rowStart, columnStart, rowEnd, columnEnd, skipFirstRow,  transpose );
        }

        public int getMaxColumn() {
            return sheet.getRow(rowStart).getLastCellNum();
        }

        public int getMaxRow() {
            return sheet.getLastRowNum();
        }

        /**
         * currentRow lives on the table, not on the iterator: the initializer resets it each time
         * getIterator is called, and iterators from one table move the same position. Each element
         * is an iterator over one row's cells; for a transposed table hasNext is always false.
         */
        public Iterator getIterator() {
            return new Iterator() {
            {
                currentRow = transpose ? columnStart : rowStart;
            }
                public void remove() {
                }

                // Looks ahead from currentRow to rowEnd inclusive for a row that exists and has at
                // least one cell, without moving currentRow.
                public boolean hasNext() {
                    if (! transpose ) { // row related stuff only
                         for ( int i = currentRow ; i <= rowEnd ; i++ ) {
                             Row row = sheet.getRow( i );
                             if ( row != null && row.getLastCellNum() != -1 ) {
                                 return true;
                             }
                         }
                    }
                    return false;
                }

                // Moves currentRow past every skipped row and past the returned one. Example:
                // currentRow 2, row 2 missing, row 3 with cells: currentRow ends at 4 and row 3's
                // cells are returned. When nothing is left it returns null rather than throwing.
                public Object next() {
                    if (!transpose) {
                        for (int i = currentRow; i <= rowEnd; i++) {
                            Row row = sheet.getRow(i);
                            currentRow++;
                            if (row != null && row.getLastCellNum() != -1) {
                                return cellsAsIterator(row, columnStart, columnEnd);
                            }
                        }
                    }
                    return null;
                }
            };
        }

        /**
         * Yields raw POI Cell objects, not converted values; a position without a cell yields
         * null. The end is the smaller of columnEnd and the row's getLastCellNum, both inclusive.
         */
        private Iterator cellsAsIterator(final Row row, int start,final int columnEnd) {
            return new Iterator() {
            int currentColumn = start;
                public void remove() {
                }

                public boolean hasNext() {
                    return currentColumn <= columnEnd && currentColumn <= row.getLastCellNum();
                }

                public Object next() {
                    return row.getCell(currentColumn++); 
                }
            };
        }
    }

    /**
     * Worksheet is 0-based. POI's IllegalArgumentException for a bad index goes to
     * invalidSheetIndex; the null return is reached only if that call returns.
     */
    private Sheet getPOISheet(ExcelRawMessage excelRawMessage, int worksheet ) throws ExcelException {
        try {
            return toPOIRawMessage(excelRawMessage).getWorkbook().getSheetAt(worksheet);
        } catch (IllegalArgumentException e) {
            invalidSheetIndex(worksheet, e);
            return null;
        }
    }

    /**
     * POI returns null for an unknown name, and both that and an IllegalArgumentException are
     * reported through invalidSheet.
     */
    private Sheet getPOISheet(ExcelRawMessage excelRawMessage, String worksheet ) throws ExcelException {
        try {
            Sheet sheet = toPOIRawMessage(excelRawMessage).getWorkbook().getSheet(worksheet);
            if (sheet == null)
                invalidSheet(worksheet);
            return sheet;
        } catch (IllegalArgumentException e) {
            invalidSheet(worksheet);
            return null;
        }
    }

    /**
     * A formula cell is evaluated first: evaluateFormulaCell stores the result in the cell and
     * returns its type, which the typed overload then reads. An ExcelException, such as one for an
     * error result, is rethrown as is; any other failure is wrapped with the formula text and the
     * 0-based row and column.
     */
    private Object toDesignerValue(Cell cell, String format,DesignerType fieldDesignerType) throws ExcelException {
        CellType type = cell.getCellType();
        if ( type == CellType.FORMULA) {
            try {
                Sheet sheet = cell.getSheet();
                Workbook workbook = sheet.getWorkbook();
                initFormulaEvaluatorCache(workbook);
                CellType newType = cachedEvaluator.evaluateFormulaCell(cell );
                Object cellVal = toDesignerValue(cell, newType, format,fieldDesignerType);
                return cellVal;
            } catch (ExcelException e) {
              throw e;  
            } catch (Exception e)
            {
                String cellVal = cell.getCellFormula();
                throw new ExcelException("Error evaluating excel formula -"+cellVal+" in cell ("+cell.getRowIndex()+","+cell.getColumnIndex()+")", e);
            }
        } else {
            return toDesignerValue(cell, type, format,fieldDesignerType);
        }
    }

    /**
     * Compares workbooks by identity. Reading two workbooks in turn rebuilds the evaluator on each
     * switch, losing its cached results.
     */
    private void initFormulaEvaluatorCache(Workbook workbook ) {
        if ( cachedEvaluator == null || cachedWorkbook  != workbook ) {
            cachedWorkbook = workbook;
            cachedEvaluator = workbook.getCreationHelper().createFormulaEvaluator();
        }
    }

    /**
     * type is the cell type, or a formula's result type. Blank gives null, numeric, string and
     * boolean go through ExcelConversionFunctions, and an error value throws with its spreadsheet
     * text, for example #DIV/0!. Any other type is reported as unsupported.
     */
    private Object toDesignerValue(Cell cell, CellType type, String format, DesignerType fieldDesignerType) throws ExcelException {
        Object cellVal = null;
        if ( type == CellType.BLANK) {
            cellVal = null;
        } else if ( type == CellType.NUMERIC ) {
            if (isCellDateFormatted(cell)) {
                java.util.Date value = getDateCellValue(cell);
                // Asking for text skips the range check, so out-of-range dates can still be read
                // as strings.
                if ( fieldDesignerType != DesignerType.DESIGNER_STRING_TYPE )
                    checkExcelDateRange(value);
                // A date-formatted number wanted as a non-date type is first rendered with the
                // cell's own data format, so the text matches what the spreadsheet shows, and then
                // converted. A null or date target type returns the Date itself.
                if ( fieldDesignerType != null && !ExcelConversionFunctions.isDateType(fieldDesignerType)  ) {// conversion is enabled
                    CellStyle style = cell.getCellStyle();
                    String dataFormatString = style.getDataFormatString();
                    String rawValue = formatter.formatRawCellContents(cell.getNumericCellValue(), style.getDataFormat(), dataFormatString);
                    cellVal = ExcelConversionFunctions.toDesignerValue(rawValue, format, fieldDesignerType);
                } else {
                    cellVal = value;
                }
            } else {
                // A plain number wanted as a date is handed over as text, without a decimal part
                // when it is whole: 42.0 becomes 42 and 42.5 stays 42.5; the conversion with the
                // given format then decides the date.
                if (fieldDesignerType != null && ExcelConversionFunctions.isDateType(fieldDesignerType)) {
                    double numericCellValue = cell.getNumericCellValue();
                    long value = (long) numericCellValue;
                    String cellText;
                    if (value == numericCellValue)  {
                        cellText = Parsing.toString(value);
                    } else {
                        cellText = Parsing.toString(numericCellValue);
                    }
                    cellVal = ExcelConversionFunctions.toDesignerValue(cellText, format, fieldDesignerType);
                } else {
                    double value = cell.getNumericCellValue();
                    cellVal = ExcelConversionFunctions.toDesignerValue(value, fieldDesignerType);
                }
            }
        } else if ( type == CellType.STRING ) {
            String value = cell.getStringCellValue();
            cellVal = ExcelConversionFunctions.toDesignerValue(value, format, fieldDesignerType);
        } else if ( type == CellType.BOOLEAN ) {
            cellVal = ExcelConversionFunctions.toDesignerValue(cell.getBooleanCellValue(), fieldDesignerType);
        } else if ( type == CellType.ERROR) {
            byte errorCellValue = cell.getErrorCellValue();
            String value = FormulaError.forInt(errorCellValue).getString();
            throw new ExcelException("Error evaluating excel formula -" + value + " in cell (" + cell.getRowIndex() + "," + cell.getColumnIndex() + ")");
        } else {
            throw new ExcelException("unsupported cell type " + type);
        }
        return cellVal;
    }

    /**
     * Falls back to converting the serial number itself with 1900 windowing when POI returns no
     * date.
     */
    private Date getDateCellValue(Cell cell) {
        Date dateCellValue = cell.getDateCellValue();
        if ( dateCellValue != null )
            return dateCellValue;
        double value = cell.getNumericCellValue();
        boolean date1904 = false;
        return getJavaDate(value,date1904);
    }

    /**
     * Splits the serial number into whole days and the day's milliseconds, rounded to the nearest.
     * Example: 1.5 gives wholeDays 1 and (0.5 * 86400000 + 0.5) truncated to 43200000, which is
     * noon; the calendar uses the default time zone, and seconds are rounded as the last argument
     * asks.
     */
    public static  Date getJavaDate(double date, boolean use1904windowing) {
        int wholeDays = (int)Math.floor(date);
        int millisecondsInDay = (int)((date - wholeDays) * DAY_MILLISECONDS + 0.5);
        Calendar calendar = new GregorianCalendar();
        DateUtil.setCalendar(calendar, wholeDays, millisecondsInDay, use1904windowing,true );
        return calendar.getTime();
    }

    /**
     * Decided only by the style's format index and format string through DateUtil.isADateFormat;
     * the numeric value itself is not examined.
     */
    public static boolean isCellDateFormatted(Cell cell) {
        if (cell == null)  return false;
        boolean bDate = false;

        CellStyle style = cell.getCellStyle();
        if ( style == null )
            return false;
        int i = style.getDataFormat();
        String f = style.getDataFormatString();
        bDate =  DateUtil.isADateFormat(i, f);
        return bDate;
    }

    /**
     * Formats the cell as the spreadsheet would show it, using whichever evaluator is currently
     * cached.
     */
    private String getCellDisplayText( Cell cell) {
        return new DataFormatter().formatCellValue(cell,cachedEvaluator);
    }


    public DataObjectSection readTable(final String messageName, final RawMessage rawMessage, final int worksheet, final int columnStart, final int nColumns, final boolean skipFirstRow, final int rowStart, final int nRows)
    throws IOException, NamingException, TransformException {
        Workbook wb = getWorkbook(rawMessage);
        DataObjectSection section = readTable(messageName, wb, worksheet, columnStart, nColumns, skipFirstRow, rowStart, nRows);
        return section;
    }

    /**
     * A POI message hands over its own live workbook, so changes made to it stay in the message;
     * any other message is read as a stream into a new workbook and the stream is closed
     * afterwards.
     */
    private static Workbook getWorkbook(RawMessage rawMessage) throws TransformException, IOException {
        Workbook workbook;
        if ( rawMessage instanceof ExcelPOIRawMessage) {
            ExcelPOIRawMessage workBookMessage = (ExcelPOIRawMessage) rawMessage;
                workbook = workBookMessage.getWorkbook();
        } else {
            InputStream inputStream = rawMessage.getAsStream();
            workbook = ExcelPOIRawMessage.createWorkbook(inputStream,null,null);
            inputStream.close();
        }
        return workbook;
    }

    /**
     * Worksheet, rowStart and columnStart are 0-based here. A rowStart of -1 means the first row
     * and an nRows of -1 means through the last row. Each row becomes an object of the message
     * definition looked up by name, with field 0 matching columnStart. A formula that fails to
     * evaluate is stored as its formula text and logged instead of stopping the read.
     */
    DataObjectSection readTable(final String messageName, final Workbook wb, final int worksheet, final int columnStart, final int nColumns, final boolean skipFirstRow, int rowStart, int nRows)
    throws IOException, NamingException, TransformException {
        LookupContext lcxt = LookupContextFactory.getLookupContext();
        Message message = lcxt.lookupMessage(messageName);
        FormulaEvaluator evaluator = null;
        Sheet sheet = wb.getSheetAt(worksheet);
        if (rowStart == -1) rowStart = 0;
        if (skipFirstRow) rowStart++;
        if (nRows == -1) nRows = sheet.getLastRowNum()+1;
        // Both loop bounds are inclusive. With rowStart 0, nRows -1 and last row index 9: nRows
        // becomes 10 and rows 0..9 are visited. Rows that don't exist are skipped.
        int rowEnd = rowStart + nRows - 1;
        // The inner loop below runs from columnStart through the smaller of getLastCellNum and
        // columnEnd, inclusive. Example: columnStart 2, nColumns 3, a row with lastCellNum 4: j
        // goes 2..4, index 4 has no cell and is skipped, so fields 0 and 1 are filled.
        int columnEnd = columnStart + nColumns;
        DataObjectSectionImpl table = new DataObjectSectionImpl(null, messageName, 0, -1);
        for (int i = rowStart; i <= rowEnd; i++) {
            Row row = sheet.getRow(i);
            if ( row != null ) {
                short lastCellNum = row.getLastCellNum();
                DataObject rowObject = message.createObject();
                for (int j = columnStart; j <= Math.min( lastCellNum ,columnEnd  ); j++) {
                    Cell cell = row.getCell((short) j);
                    if (cell != null) {
                        // Fields are numbered from columnStart, so column j always lands in field
                        // j - columnStart even when earlier cells are missing.
                        int fieldIndex = j - columnStart;
                        DesignerType fieldDesignerType = rowObject.getFieldDesignerType(fieldIndex);

                        CellType type = cell.getCellType();
                        Object cellVal = null;
                        if ( type == CellType.FORMULA ) {
                            try {
                                // Its own evaluator, created once per call and only when a formula
                                // is met; it doesn't touch the instance cache.
                                if ( evaluator == null ) evaluator = wb.getCreationHelper().createFormulaEvaluator();
                                CellType newType = evaluator.evaluateFormulaCell(cell);
                                cellVal = toDesignerValue(cell, newType,null,fieldDesignerType);
                            }
                            catch (Exception e) {
                                cellVal = cell.getCellFormula();
                                log.error("Error evaluating excel formula -"+cellVal, e);
                            }
                        } else {
                            // Formula cells never reach this call, so here it only converts the
                            // stored value by the field's designer type.
                            cellVal = toDesignerValue(cell,null,fieldDesignerType);
                        }
                        rowObject.setField(fieldIndex, cellVal );
                    }
                }
                // Rows whose object reports itself empty are dropped, so positions in the result
                // need not match sheet rows.
                if ( !rowObject.isEmpty() ) table.add(rowObject);
            }
        }
        return table;
    }


    public void writeTable( DataObjectSection messages, RawMessage rawMessage, int worksheet, final int columnStart, final int rowStart, final int nRows)
    throws IOException, NamingException, TransformException {
        Workbook wb = getWorkbook(rawMessage);
        writeTable( messages, wb, worksheet, columnStart, rowStart, nRows);
    }

    /**
     * Creates sheets until worksheet exists. nRows is how many rows the table already occupies
     * from rowStart; when there are more objects than that, rows after the block move down by the
     * difference. Example: rowStart 5, nRows 2, 4 objects: diff 2 and nextRow 7; if at least 7
     * rows exist, rows 7 onward move down 2, and the objects fill rows 5..8.
     */
    public static void writeTable( DataObjectSection messages, Workbook wb, int worksheet, final int columnStart, int rowStart, int nRows)
    throws IOException, NamingException, ExcelException {
	    int sheets = wb.getNumberOfSheets();
        while ( worksheet >= sheets  ) {
            wb.createSheet();
            sheets = wb.getNumberOfSheets();
        }
	    
        Sheet sheet = wb.getSheetAt(worksheet);
        // With -1 the table starts at row 0; a negative nRows counts as 0, so every object is
        // treated as extra and existing rows from rowStart move down.
        if (rowStart == -1) rowStart = 0;
        if ( nRows < 0 )
            nRows = 0;
        int totalExistingRows = sheet.getLastRowNum()+1;
        if ( nRows < messages.size() ) {
            int diff = messages.size() - nRows;
			int nextRow = rowStart + nRows;
			if ( totalExistingRows >= nextRow )
   		        sheet.shiftRows( rowStart + nRows, totalExistingRows,diff );
        }
        int rowEnd =  rowStart+messages.size();
        for (int i = 0; i < messages.size(); i++) {
            DataObject message =  messages.get(i);
            int fieldCount = message.getFieldCount();
            int rowIndex = rowStart + i;
            Row row = sheet.getRow(rowIndex);
            if (row == null) {
                row = sheet.createRow(rowIndex);
            }
            int lastCellNum = row.getLastCellNum();
            for (int j = 0 ; j < fieldCount ; j++ ) {
                int columnIndex = columnStart + j;
                // Existing cells are reused, so they keep their current style; only a Date value
                // gets a new style here.
                Cell cell = row.getCell((short)columnIndex );
                if (cell == null) {
                    cell = row.createCell((short)columnIndex);
                }
                int fieldIndex = j;
                DesignerType fieldDesignerType = message.getFieldDesignerType(fieldIndex);
                Object value = message.getField(j);
                // ignoreStyles is false, so every Date written here gets a date style.
                setCellValueImpl(cell, value,null/*format*/,false,fieldDesignerType);
            }
        }
    }

    /**
     * Re-opens the written XLSX bytes as an OPC package and saves it through an agile-mode
     * encryptor into a new POIFS container, whose bytes become the result. confirmPassword must
     * come before getDataStream so the data stream uses this password.
     */
    private byte[] encryptXLSXWorkBook(ByteArrayOutputStream contentStream, String password) throws TransformException {
        POIFSFileSystem poiFileSystem = new POIFSFileSystem();
        EncryptionInfo encryptInfo = new EncryptionInfo(EncryptionMode.agile);
        Encryptor encryptor = encryptInfo.getEncryptor();
        encryptor.confirmPassword(password);
        OPCPackage opc = null;
        ByteArrayOutputStream encryptedContentStream = null;
        try {
            opc = OPCPackage.open(new ByteArrayInputStream(contentStream.toByteArray()));
            opc.save(encryptor.getDataStream(poiFileSystem));
            encryptedContentStream = new ByteArrayOutputStream();
            poiFileSystem.writeFilesystem(encryptedContentStream);
            return encryptedContentStream.toByteArray();
        } catch (Exception e) {
            throw ExcelResource.createExcelExceptionFormatted("Excel122", e);
        } finally {
            try {
                encryptedContentStream.close();
                opc.close();
                poiFileSystem.close();
            } catch (Exception e) {
                log.error("Error while closing resources during encryptXLSXWorkBook method  ..");
            }
        }
    }
    
    /**
     * Re-parses the written XLS bytes into an HSSFWorkbook and writes it again while a current
     * user password is set on Biff8EncryptionKey, then write-protects it with that password and an
     * empty user name.
     */
    private byte[] encryptXLSWorkBook(ByteArrayOutputStream contentStream, String password) throws TransformException {
        POIFSFileSystem poiFileSystem = null;
        ByteArrayOutputStream encryptedContentStream = null;
        try {
            encryptedContentStream = new ByteArrayOutputStream();
            poiFileSystem = new POIFSFileSystem(new ByteArrayInputStream(contentStream.toByteArray()));
            Biff8EncryptionKey.setCurrentUserPassword(password);
            HSSFWorkbook workbook = new HSSFWorkbook(poiFileSystem, true);
            workbook.writeProtectWorkbook(Biff8EncryptionKey.getCurrentUserPassword(), "");
            workbook.write(encryptedContentStream);
            return encryptedContentStream.toByteArray();
        } catch (IOException e) {
            throw ExcelResource.createExcelExceptionFormatted("Excel122", e);
        } finally {
            // The password is reset to null in finally, whatever happened, so later HSSF work
            // doesn't pick it up.
            Biff8EncryptionKey.setCurrentUserPassword(null);
            try {
                poiFileSystem.close();
                encryptedContentStream.close();
            } catch (IOException e) {
                log.error("Error while closing resources during encryptXLSWorkBook method ..");
            }
        }
    }


    /**
     * Formulas are recomputed first so the results stored in the file reflect the current cell
     * values. When the excel.password property is set, an XSSFWorkbook is encrypted as XLSX and
     * any other workbook is treated as XLS.
     */
    public byte[] serializeWorkbookMessage(RawMessage message) throws TransformException {
        ExcelPOIRawMessage workBookMessage = (ExcelPOIRawMessage) message;
        Workbook workbook = workBookMessage.getWorkbook();
        evaluateAllFormulae(workbook);
        String password = (String) workBookMessage.getProperty("excel.password");
        ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
        try {
            workbook.write(contentStream);
            if (password != null) {
                if (workbook instanceof  XSSFWorkbook)
                    return encryptXLSXWorkBook(contentStream, password);
                else
                    return encryptXLSWorkBook(contentStream, password);
            }
            return contentStream.toByteArray();
        } catch (IOException e) {
            throw ExcelResource.createExcelExceptionFormatted("Excel122", e);
        } finally {
            try {
                contentStream.close();
            } catch (IOException e) {
                log.error("Error while closing resources during serializeWorkbookMessage method ..");
            }
        }
    }

    /**
     * Row and column are 1-based; the row and cell are created when missing.
     */
    public void setCellValue(Sheet sheet, int row, int col, Object value, String format, boolean ignoreStyles, DesignerType type) throws ExcelException {
        setCellValueImpl( getOrCreateCell(sheet,row,col) ,value,format,ignoreStyles,type);
    }

    /**
     * A null value leaves the cell untouched. The value is converted first; an Integer is written
     * as an int, any other Number as a double, a Date gets a date style unless ignoreStyles is
     * set, a Calendar gets no style, and a type not listed is not written at all.
     */
    private static void setCellValueImpl(Cell cell, Object value, String format, boolean ignoreStyles, DesignerType designerType) throws ExcelException {
        if (value != null) {
            value = convertToExcelType(value, format,designerType);
            if ( value instanceof String )
              cell.setCellValue( (String)value);
            else if ( value instanceof Integer ) {
                cell.setCellValue( ((Number)value).intValue()  );
                cell.setCellType(CellType.NUMERIC);
            }
            else if ( value instanceof Number ) {
                cell.setCellValue( ((Number)value).doubleValue()  );
                cell.setCellType(CellType.NUMERIC);
            }
            else if ( value instanceof Date ) {
              cell.setCellValue( (Date)value);
              if ( ! ignoreStyles )  setDateCellStyle(cell, designerType);
            } else if ( value instanceof Calendar ) {
              cell.setCellValue( (Calendar)value);
            } else if ( value instanceof Boolean ) {
                cell.setCellValue( ((Boolean)value).booleanValue());
            } else if ( value instanceof Character) {
                cell.setCellValue( ((Character)value).toString());
            }
        }
    }

    /**
     * Creates one style per workbook and designer type and reuses it for later cells.
     */
    private static void setDateCellStyle(Cell cell, DesignerType designerType) {
        Workbook wb = cell.getSheet().getWorkbook();
        Map<DesignerType, Short> styles = dateStyleIndexes.get(wb);
        if (styles == null) {
            styles = new HashMap<DesignerType, Short>();
            dateStyleIndexes.put(wb, styles);
        }
        // A stored index is looked up again in the workbook, so one style object serves every date
        // cell of that type.
        Short index = styles.get(designerType);
        if (index != null) {
            cell.setCellStyle(wb.getCellStyleAt(index));
            return;
        }
        // A new style is made, given a format by createFormat, and its index is remembered for the
        // next cell of the same designer type.
        CellStyle cellStyle = wb.createCellStyle();
        createFormat(cellStyle, designerType,wb);
        cell.setCellStyle(cellStyle);
        styles.put(designerType, cellStyle.getIndex());
    }

    /**
     * Only date-only, date-time and time-only types set a data format; for any other designer type
     * the style keeps its default format.
     */
    private static void createFormat(CellStyle cellStyle, DesignerType designerType, Workbook wb) {
        if ( designerType == DesignerType.DESIGNER_DATE_ONLY_TYPE)
          cellStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("m/d/yy"));
        else if ( designerType == DesignerType.DESIGNER_DATE_TIME_TYPE)
          cellStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("m/d/yy h:mm"));
        else if ( designerType == DesignerType.DESIGNER_TIME_ONLY_TYPE)
          cellStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("h:mm:ss"));
    }

    /**
     * Row and column are 1-based and are turned into POI's 0-based indexes in these two helpers.
     */
    private Cell getOrCreateCell(Sheet sheet, int row, int col) {
        Row rowCell = sheet.getRow( row - 1 );
        if (rowCell == null )
            rowCell = sheet.createRow(row - 1);
        return getOrCreateCell( rowCell, col);
    }
    private Cell getOrCreateCell(Row rowCell, int col) {
        Cell cell = rowCell.getCell( col - 1 );
        if (cell == null )
          cell = rowCell.createCell( col - 1 );
        return cell;
    }


    /**
     * Clearing cached results first makes formulas that depend on changed cells compute again.
     * Only rows and cells that exist are visited, and each result is stored back into its cell.
     */
    public void evaluateAllFormulae( Workbook wb  ) {
        initFormulaEvaluatorCache(wb);
        cachedEvaluator.clearAllCachedResultValues();
        FormulaEvaluator evaluator = cachedEvaluator;
        for (int sheetNum = 0; sheetNum < wb.getNumberOfSheets(); sheetNum++) {
            Sheet sheet = wb.getSheetAt(sheetNum);
            for (Iterator itr = sheet.rowIterator(); itr.hasNext();) {
                Row r = (Row) itr.next();
                for (Iterator itc = r.cellIterator(); itc.hasNext();) {
                    Cell c = (Cell) itc.next();
                    if (c.getCellType() == CellType.FORMULA) {
                        evaluator.evaluateFormulaCell(c);
                    }
                }
            }
        }
    }

    /**
     * Builds a context with xlsx format and password properties and opens a fixed local file with
     * them; nothing is returned or written.
     */
    public static void cmtmain(String [] args) throws IOException, TransformException {
        ExcelFunctionsPOIImpl excelFunctionsPOI = new ExcelFunctionsPOIImpl();
        TransformContextImpl transformContext = new TransformContextImpl();
        transformContext.setProperty("excel.format", "xlsx");
        transformContext.setProperty("excel.password", "excel");
        excelFunctionsPOI.createRawMessage(new FileInputSource("N:\\Workspace\\Local\\2011\\Jul\\Jul 21 2011\\BugCarts\\Excel\\PasswordXLSX\\samples\\Book1.xlsx"),transformContext);
    }
}
