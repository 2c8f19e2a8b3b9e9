package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Common base for the reader/writer implementations of ExcelFunctions.
 */
public abstract class AbstractExcelFunctions implements ExcelFunctions {

    /**
     * Shared by all subclasses because it is static.
     */
    protected static Log log = LogFactory.getLog(AbstractExcelFunctions.class);

    /**
     * An unknown sheet name throws ExcelException through getSheetIndex instead of yielding -1.
     */
    public int getColumnCount(ExcelRawMessage message, String sheetName, int row) throws ExcelException {
        return getColumnCount(message, getSheetIndex(message, sheetName), row);
    }

    /**
     * Looks the name up without throwing, and creates the sheet only when the lookup gives -1. The
     * index returned by createSheet is the one handed back.
     */
    public int getOrCreateSheet(RawMessage unmessage, String sheetName) throws ExcelException {
        int sheetIndex = getSheetIndexImpl(unmessage, sheetName);
        if (sheetIndex == -1) {
            ExcelRawMessage message = (ExcelRawMessage) unmessage;
            sheetIndex = message.createSheet(sheetName);
        }
        return sheetIndex;
    }

    /**
     * An index below the current sheet count is returned unchanged. Otherwise
     * createSheet(sheetIndex) is called and its result is returned, not the requested index.
     */
    public int getOrCreateSheet(RawMessage unmessage, int sheetIndex) throws ExcelException {
        ExcelRawMessage message = (ExcelRawMessage) unmessage;
        if (sheetIndex < message.getNumberOfSheets()) {
            return sheetIndex;
        } else {
            sheetIndex = message.createSheet(sheetIndex);
        }
        return sheetIndex;
    }

    /**
     * @param startCell The cell after which the find operation begins.
     * @param searchTxt This is the text to be searched for.
     * @param option Specifies the various combinations and settings required when performing a find operation.
     */
    public ExcelCell findFirst(ExcelRawMessage message, ExcelCell startCell, String searchTxt, int option) throws ExcelException {
        // 0x80: start the search after the given cell
        option |= 0x80;
        // End row and column of -1 leave the end of the range open for the helper, as in the next
        // overload.
        return ExcelFindHelper.findFirst(this, message, startCell.getSheetIndex(), startCell.getRow(), startCell.getCol(), -1, -1, searchTxt, option);
    }

    public ExcelCell findFirst(ExcelRawMessage message, int sheetIndex, String searchTxt, int option) throws ExcelException {
        // The search starts at the first 1-based cell of the sheet, and the 0x80 "start after"
        // flag is not set here.
        int startRow = 1,
            startCol = 1,
            endRow = -1,
            endCol = -1;
        //...the helper will figure out the max row/col itself
        return ExcelFindHelper.findFirst(this, message, sheetIndex, startRow, startCol, endRow, endCol, searchTxt, option);
    }

    /**
     * @param startRow Specifies the start cell RefRow to search from in the specified worksheet. This integer refers to the physical row.
     * @param startCol Specifies the start cell RefColumn(1 based) in the specified worksheet. This integer refers to the physical column.
     * @param endRow Specifies the end cell RefRow to search in the specified worksheet. This integer refers to the physical row.
     * @param endCol Specifies the end cell RefColumn(1 based) in the specified worksheet. This integer refers to the physical column.
     */
    public ExcelCell findFirst(ExcelRawMessage msg, int sheetIndex, int startRow, int startCol, int endRow, int endCol, String searchTxt, int option) throws ExcelException {
        return ExcelFindHelper.findFirst(this, msg, sheetIndex, startRow, startCol, endRow, endCol, searchTxt, option);
    }

    /**
     * Returns the index of the worksheet
     *
     * @param unmessage    ExcelRawMessage object representing the Excel workbook
     * @param sheetName Name of the worksheet whose index is to be returned
     * @return Index of the worksheet name provided
     * @throws ExcelException if the sheet does not exist
     */
    public int getSheetIndex(RawMessage unmessage, String sheetName) throws ExcelException {
        // This never returns -1, because a missing sheet throws.
        final int sheetIndex = computeSheetIndex(unmessage, sheetName);
        return sheetIndex;
    }

    public int computeSheetIndex(RawMessage unmessage, String sheetName) throws ExcelException {
        // getSheetIndexImpl returns the first exact, case-sensitive match, so with duplicate names
        // the lowest index wins. A null name never matches.
        int sheetIndex = getSheetIndexImpl(unmessage, sheetName);   //get the index... -1 if not found
        if (sheetIndex != -1) {
            return sheetIndex;      //it had the sheet index... return it
        } else {
            // invalidSheet throws in this class; the 0 below is returned only if an override of
            // invalidSheet returns normally.
            invalidSheet(sheetName);
            return 0;
        }
    }

    /**
     * Returns the index of the worksheet, -1 if sheet is not found
     *
     * @param unmessage    ExcelRawMessage object representing the Excel workbook
     * @param sheetName Name of the worksheet whose index is to be returned
     * @return Index of the worksheet name provided
     */
    protected int getSheetIndexImpl(RawMessage unmessage, String sheetName) {
        // A null message gives -1 rather than an exception, so callers see it as "sheet not
        // found".
        if (unmessage != null) {
            ExcelRawMessage message = (ExcelRawMessage) unmessage;
            String[] sheetNameList = message.getSheetNames();

            for (int i = 0; i < sheetNameList.length; i++) {
                if (sheetNameList[i].equals(sheetName)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public Object getCellValue(ExcelRawMessage message,int sheetIndex, int row, int col, DesignerType designerType) throws ExcelException {
        // Same as the formatted overload with a null format.
        return getCellValue(message, sheetIndex, row, col, null, designerType);
    }

    /**
     * Return true if the sheet is visible
     *
     * @param msg       ExcelRawMessage
     * @param sheetName name of the sheet
     * @return boolean
     */
    public boolean isSheetVisible(ExcelRawMessage msg, String sheetName) throws ExcelException {
        // An unknown name makes getSheetIndex throw ExcelException.
        final int sheetIndex = getSheetIndex(msg, sheetName);
        if (sheetIndex != -1) {
            return isSheetVisible(msg, sheetIndex);
        } else {
            return false;
        }
    }

    /**
     * Returns handle to an ExcelCell object
     *
     * @param message         ExcelRawMessage containing the workbook
     * @param sheetIndex      Worksheet index.
     * @param sheetRow        RefRow within the given worksheet
     * @param sheetCol        RefColumn within the given worksheet
     * @return                handle to the cell object
     * @throws ExcelException if the worksheet does not exist
     */
    public ExcelCell getCell(ExcelRawMessage message, int sheetIndex, int sheetRow, int sheetCol) throws ExcelException {
        // A new ExcelCell is in reading mode. Its constructor rejects a bad sheet index, and a row
        // or column below 1, unless both are 0 or either is -1.
        return new ExcelCell(message, sheetIndex, sheetRow, sheetCol);
    }

    public ExcelCell getCell(ExcelRawMessage message, String sheetName, int sheetRow, int sheetCol) throws ExcelException {
        return new ExcelCell(message, sheetName, sheetRow, sheetCol);
    }

    /**
     * Returns the text contained in the cell specified by the given Cell object
     *
     * @param sheetCell cell object for which we want to get the text
     * @return a string formatted based on the type of the underlying cell contents
     * @throws ExcelException if the index does not exist
     * @see #getCellValue
     */
    public String getCellText(ExcelCell sheetCell) throws ExcelException {
        return sheetCell.getCellText();
    }

    /**
     * Return the text of the cell at the given column offset from the current cell
     *
     * @param curCell the current cell
     * @param offset  column offset from the current cell
     * @return the text at the offset cell, or null if there is none
     */
    public String getCellText(ExcelCell curCell, int offset) {
        String outStr = null;
        // A null cell gives null instead of an exception. Offsets are checked against the cell's
        // column bounds as a non-dynamic reference, and any read error also gives null.
        if (null != curCell) {
            outStr = curCell.getCellTextByColOffset(offset, false);
        }
        return outStr;
    }

    /**
     * Gets the comment associated with the specified cell.
     *
     * @param msg        ExcelRawMessage representing the Excel workbook
     * @param sheetName  Name of the worksheet containing the cell
     * @param sheetRow   RefRow of the cell
     * @param sheetCol   RefColumn of the cell
     * @return String containing the comment text
     */
    public String getCellComment(ExcelRawMessage msg, String sheetName, int sheetRow, int sheetCol) throws ExcelException {
        return getCellComment(msg, getSheetIndex(msg, sheetName), sheetRow, sheetCol);
    }

    /**
     * Gets the comment associated with a Cell.
     *
     * @param excelCell       the cell for which we want to get the comment
     * @return String containing the comment text
     */
    public String getCellComment(ExcelCell excelCell) throws ExcelException {
        // The comment is read from the cell's own message and sheet index.
        return getCellComment(excelCell.getRawMessage(), excelCell.getSheetIndex(), excelCell.getRow(), excelCell.getCol());
    }

    /**
     * Returns the contents of the cell without converting the contents to a string
     *
     * @param sheetCell cell object for which we want to get the Value
     * @param p_designerType the DesignerType specifying the data type expected
     * @return The content of the cell based on the type of the underlying cell contents
     * @throws ExcelException if the index does not exist
     * @see #getCellText
     */
    public Object getCellValue(ExcelCell sheetCell, DesignerType p_designerType) throws ExcelException {
        return sheetCell.getCellValue(p_designerType);
    }

    /**
     * Returns the contents of the cell without converting the contents to a string
     *
     * @param sheetCell cell object for which we want to get the Value
     * @param format format string
     * @return The content of the cell based on the type of the underlying cell contents
     * @throws ExcelException if the index does not exist
     * @see #getCellText
     */
    public Object getCellValue(ExcelCell sheetCell, String format, DesignerType p_designerType) throws ExcelException {
        return sheetCell.getCellValue(format, p_designerType);
    }

	public void setCellValue(ExcelCell sheetCell, Object value, String format, DesignerType p_designerType) throws ExcelException {
        sheetCell.setCellValue(value, format, p_designerType);
    }

    /**
     * Hook called when a row of the ExcelTable has been completed; does nothing by default.
     *
     * @param table the table
     * @param row   index of the completed row
     */
    public void onTableRowCompleted(ExcelTable table, int row) throws ExcelWriteException {
    }

    /**
     * Throw an ExcelException for an invalid sheet name
     *
     * @param sheetName
     */
    public void invalidSheet(String sheetName) throws ExcelException {
        // Always throws, using message key Excel104 with the sheet name.
        throw ExcelResource.createExcelExceptionFormatted("Excel104", sheetName);
    }

    /**
     * Throws an exception for an invalid sheet index
     *
     * @param sheetIndex      Sheet Index passed by the user
     * @throws ExcelException always
     */
    public static String invalidSheetIndex(int sheetIndex, Exception exc) throws ExcelException {
        // Always throws, so the declared String is never returned.
        throw ExcelResource.createExcelExceptionFormatted("Excel105", Wrapper.toString(sheetIndex));
    }

    /**
     * Convenience function to convert data from string to the specified designer type
     * @param p_value value to convert
     * @param p_formatString format string used for parsing
     * @param p_designerType DesignerType to convert p_value to
     * @return a Object containing the value
     */
    protected static Object convertToExcelType(Object p_value, String p_formatString, DesignerType p_designerType) throws ExcelException {
        // Only String input is parsed, and only when the target is not the string type. Any other
        // value is returned as it came in.
        if (p_value instanceof String && p_designerType != DesignerType.DESIGNER_STRING_TYPE) {
            try {
                p_value = p_designerType.parse((String) p_value, p_formatString);
            } catch (TransformException trfx) {
                // The Excel103a message also names the format, so it is used only when a format
                // was given.
                if (p_formatString != null) {
                    throw ExcelResource.createExcelExceptionFormatted("Excel103a", new Object[]{p_value, p_designerType, p_formatString});
                } else {
                    throw ExcelResource.createExcelExceptionFormatted("Excel103", new Object[]{p_value, p_designerType});
                }
            }
        }
        if (p_designerType == DesignerType.DESIGNER_BINARY_TYPE) {
        }
        return p_value;
    }


    // years are offsets from 1900: 9999-12-31 and 1899-01-01
    static Date MAX_DATE = new Date(8099, 11, 31),
                MIN_DATE = new Date(-1, 0, 1);

    /**
     * Convenience function to validate if the date is within range that Excel can handle
     * @param p_date the date to check
     */
    public static void checkExcelDateRange(Date p_date) throws ExcelException {

        // Formatted before the checks so that either error can show the date as yyyy/MM/dd.
        String p_dateStr = new SimpleDateFormat("yyyy/MM/dd").format(p_date);

        // Both limits are midnight and are inclusive. For example, 9999-12-31 00:00 passes, but
        // 9999-12-31 10:00 is after MAX_DATE and fails.
        if (p_date.compareTo(MAX_DATE) > 0) {
            throw ExcelResource.createExcelExceptionFormatted("Excel131", new Object[]{p_dateStr});
        }
        if (p_date.compareTo(MIN_DATE) < 0) {
            throw ExcelResource.createExcelExceptionFormatted("Excel132", new Object[]{p_dateStr});
        }
    }
}
