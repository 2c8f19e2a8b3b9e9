/*
 * Stand-in for com.aspose.cells.Column of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

/** One column of a worksheet, by its 0-based index. */
public class Column {
    private final int index;

    Column(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
