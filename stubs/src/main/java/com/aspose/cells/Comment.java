/*
 * Stand-in for com.aspose.cells.Comment of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

/** The comment of one cell, with its 0-based position. */
public class Comment {
    private final String note;
    private final int row;
    private final int column;

    Comment(String note, int row, int column) {
        this.note = note;
        this.row = row;
        this.column = column;
    }

    public String getNote() {
        return note;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
