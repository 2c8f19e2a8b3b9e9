/*
 * Addresses one workbook cell by sheet index and one-based row and column, and forwards value and
 * text reads and writes to the ExcelRawMessage it holds. Construction resolves the sheet name from
 * the index (or the index from the name) and checks the position, throwing ExcelException for an
 * unknown sheet or, in reading mode, a row or column below 1. Callers move the cell with
 * setRowCol, setRow, setCol or nextCol, but only setRowCol and setCol check the position. Column
 * bounds limit which neighbours getCellTextByColOffset will read.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.RawMessage;

/**
 * Excel Cell class
 */
public class ExcelCell implements Cloneable {
    private int row;
    private int col;
    /**
     * -1 means no bound; the lower check newCol >= -1 then admits every column from -1 up.
     */
    private int colLowerBound = -1;
    private int colUpperBound = -1;
    private int sheetIndex = -1;
    private String sheetName;
    private ExcelRawMessage message;
    /**
     * Row and column checks apply only while this is true.
     */
    private boolean reading = true;

    public ExcelCell(RawMessage message, int sheetIndex, int r, int c) throws ExcelException {
        this.message = (ExcelRawMessage)message;
        setSheetIndex(sheetIndex, r, c);
    }

    public ExcelCell(RawMessage ms, String sheetName, int r, int c) throws ExcelException {
        this.message = (ExcelRawMessage)ms;
        this.sheetName = sheetName;
        setSheetIndex(message.getSheetIndex(sheetName), r, c);
    }

    public boolean isReading() {
        return reading;
    }

    public void setReading(boolean reading) {
        this.reading = reading;
    }

    /**
     * Object.clone copies the fields, so the clone shares its message with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException cnsx) {
            //This could never happen as this class is clonable
            throw new InternalError("");
        }
    }

    public ExcelRawMessage getMessage() {
        return this.message;
    }

    public ExcelRawMessage getRawMessage() {
        return this.message;
    }

    public void setSheetIndex(String sheetName, int r, int c) throws ExcelException {
        setSheetIndex(message.getSheetIndex(sheetName), r, c);
    }

    public void setSheetIndex(int sheetIndex, int r, int c) throws ExcelException {
        // The sheet name is looked up only when the index changes; the starting -1 makes the first
        // call with a real index resolve it. A negative index or a null message skips the lookup.
        if (sheetIndex != this.sheetIndex) {
            this.sheetIndex = sheetIndex;
            try {
                if (this.message != null && sheetIndex >= 0) {
                    sheetName = message.getSheetName(sheetIndex);
                    // A null name, or any exception during the lookup, is reported through
                    // invalidSheetIndex, which always throws.
                    if (sheetName == null) {
                        AbstractExcelFunctions.invalidSheetIndex(sheetIndex, null);
                    }
                }
            } catch (Exception ex) {
                AbstractExcelFunctions.invalidSheetIndex(sheetIndex, ex);
            }
        }
        setRowCol(r, c);
    }

    public void setRowCol(int r, int c) throws ExcelException {
        this.col = c;
        this.row = r;
        // -1 in either coordinate marks an unset position and skips the check.
        if ((row != -1) && (col != -1)) {
            validateRowColumn();
        }
    }

    public void setRow(int r) {
        this.row = r;
    }

    public void setCol(int c) throws ExcelException {
        this.col = c;
        validateRowColumn();
    }

    public void nextCol() {
        col++;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public void setColLowerBound(int lb) {
        colLowerBound = lb;
    }

    public void setColUpperBound(int ub) {
        colUpperBound = ub;
    }

    public void setColumnBounds(int lb, int ub) {};

    public Object getCellValue(DesignerType p_designerType) throws ExcelException {
        return message.getCellValue(sheetIndex, row, col, p_designerType);
    }

    public Object getCellValue(String p_formatString, DesignerType p_designerType) throws ExcelException {
        return message.getCellValue(sheetIndex, row, col, p_formatString, p_designerType);
    }

    public void setCellValue(Object value, String format, DesignerType p_designerType) throws ExcelException {
        message.setCellValue(sheetIndex, row, col, value, format, p_designerType);
    }

    public String getCellText() throws ExcelException {
        return message.getCellText(sheetIndex, row, col);
    }

    public String getCellTextByColOffset(int colOffset, boolean pW_isDynamicRef) {
        try {
            int newCol = col + colOffset;
            // Reads only for a non-negative row and a column that is either at least 1 for a
            // dynamic reference or within the bounds. For example, col 3 with offset 2 reads
            // column 5 unless colUpperBound is below 5. Any exception yields null.
            if (row >= 0 &&
                (pW_isDynamicRef && newCol >= 1 || newCol >= colLowerBound && (colUpperBound == -1 || newCol <= colUpperBound))) {
                return message.getCellText(sheetIndex, row, newCol);
            }
        } catch (Exception ex) {
        }
        return null;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public String getSheetName() {
        return sheetName;
    }

    public boolean isCellNull(int maxReadRows, int maxReadCols) {
        boolean retVal;
        // True when the cell lies outside the block from row 1 to maxReadRows and column 1 to
        // maxReadCols.
        retVal = this.row < 1 || this.row > maxReadRows || this.col < 1 || this.col > maxReadCols;
        return retVal;
    }

    public String getAllSheetNames() {
        String[] names = message.getSheetNames();
        String allNames = "";
        // Each name is followed by "; ", so sheets A and B give "A; B; ".
        for (int i = 0; i < names.length; i++)
            allNames += names[i] + "; ";
        return allNames;
    }

    public int getSheetCount() {
        return message.getNumberOfSheets();
    }

    private void validateRowColumn() throws ExcelException {
        if (reading) {
            // (0,0) is accepted as a special position; otherwise both coordinates must be 1 or
            // more.
            if (row == 0 && col == 0) return;
            if (row < 1) {
                throw ExcelResource.createExcelExceptionFormatted("Excel109", Wrapper.toString(row));
            }
            if (col < 1) {
                throw ExcelResource.createExcelExceptionFormatted("Excel110", Wrapper.toString(col));
            }
        }
    }
    
    private void validateSheet() {
    }
  
}
