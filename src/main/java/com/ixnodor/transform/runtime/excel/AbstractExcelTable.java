/*
 * Maps a rectangular region of one worksheet onto zero-based table coordinates, optionally
 * skipping a header row and swapping rows with columns. initBounds must run before any accessor:
 * it stores the message and sheet, turns the caller's one-based bounds into zero-based ones, and
 * fills open ends from the getMaxRow and getMaxColumn hooks. getCellText and getRowCells then add
 * the start offset plus one back, to reach one-based sheet coordinates for the ExcelFunctions
 * calls.
 */
package com.ixnodor.transform.runtime.excel;

import com.ixnodor.transform.runtime.collection.StringList;

public abstract class AbstractExcelTable implements ExcelTableIntr {
    protected boolean skipFirstRow;
    protected boolean transpose;
    protected int rowStart,
                  columnStart, rowEnd, columnEnd;
    /**
     * This initializer runs at construction, while transpose, rowStart and columnStart still hold
     * their defaults, so currentRow starts at 0.
     */
    protected int currentRow = transpose ? columnStart : rowStart;
    private ExcelRawMessage excelRawMessage;
    private int sheetIndex;


    protected void initBounds(ExcelRawMessage excelRawMessage,
                                 int sheetIndex,
                                 final int rowStartParam,
                                 final int columnStartParam,
                                 final int rowEndParam,
                                 final int columnEndParam,
                                 final boolean p_skipFirstRow,
                                 final boolean p_transpose) {
        this.excelRawMessage = excelRawMessage;
        this.sheetIndex = sheetIndex;
        this.skipFirstRow = p_skipFirstRow;
        this.transpose = p_transpose;

        int rowStart = rowStartParam,
            columnStart = columnStartParam,
            rowEnd = rowEndParam,
            columnEnd = columnEndParam;

        // An end of -1 means open: it becomes maxRow + 1, which fixIndex below turns into maxRow,
        // and the later Math.min keeps every end at or below maxRow.
        int maxRow = getMaxRow();
        if (rowEnd == -1) {
            rowEnd = maxRow + 1;
        }

        // Example: a start of 1 becomes 0 and 5 becomes 4, while 0 or a negative value also
        // becomes 0. With skipFirstRow a start of 1 ends at 1, so table row 0 maps to sheet row 2.
        rowStart = fixIndex(rowStart);
        rowEnd = fixIndex(rowEnd);
        columnStart = fixIndex(columnStart);
        columnEnd = fixIndex(columnEnd);

        if (p_skipFirstRow) {
            rowStart = rowStart + 1;//skip first row
        }
        //in case column end if not specified, go to the last column
        if (columnEndParam == -1) {
            // The column end from getMaxColumn is stored as returned, without passing through
            // fixIndex.
            columnEnd = getMaxColumn();
        }
        //check for last row - boundaries
        rowEnd = Math.min(rowEnd, maxRow);

        this.rowStart = rowStart;
        this.rowEnd = rowEnd;
        this.columnStart = columnStart;
        this.columnEnd = columnEnd;
    }

    /**
     * Converts a one-based bound to zero-based and clamps zero and negative values to 0.
     */
    private int fixIndex(int index) {
        if (index <= 0) {
            index = 0;
        } else {
            index--;
        }
        return index;
    }

    /**
     * When transposed, each table row moves along the sheet's columns, so the offset is measured
     * from columnStart; getCurrentTableColumn mirrors this.
     */
    public int getCurrentTableRow() {
        return this.transpose ? this.currentRow - this.columnStart : this.currentRow - this.rowStart;
    }
    
    public int getCurrentTableColumn() {
        return this.transpose ? this.currentRow - this.rowStart : this.currentRow - this.columnStart;
    }

    public String getCellText(ExcelFunctions excelFn, int tableRow, int tableColumn) throws ExcelException {
        return excelFn.getCellText(excelRawMessage, sheetIndex, getAbsoluteRow(tableRow), getAbsoluteColumn(tableColumn));
    }

    public StringList getRowCells(ExcelFunctions excelFn, int tableRow) throws ExcelException {
        return excelFn.getRowCells(excelRawMessage, sheetIndex, getAbsoluteRow(tableRow));
    }

    /**
     * Converts a zero based table column to the sheet column
     * @param col zero based table column
     * @return the sheet column
     */
    private int getAbsoluteColumn(int col) {
        return this.columnStart + 1 + col;
    }

    /**
     * Turns a zero-based table row into a one-based sheet row; rowStart already includes any
     * skipped header.
     */
    private int getAbsoluteRow(int row) {
        return this.rowStart + 1 + row;
    }

    /**  Hook method for the implementation */
    public abstract int getMaxColumn();
    /**  Hook method for the implementation */
    public abstract int getMaxRow();
}
