/*
 * Stand-in for com.aspose.cells.RowCollection of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

import org.apache.poi.ss.usermodel.Sheet;

/** The rows of a worksheet by 0-based index. */
public class RowCollection {
    private final Workbook workbook;
    private final Sheet sheet;

    RowCollection(Workbook workbook, Sheet sheet) {
        this.workbook = workbook;
        this.sheet = sheet;
    }

    /** The row at the index, or null where the sheet holds none. */
    public Row get(int index) {
        // A missing row gives null here, unlike Aspose.Cells, which makes the row.
        org.apache.poi.ss.usermodel.Row row = index < 0 ? null : sheet.getRow(index);
        return row == null ? null : new Row(workbook, row);
    }
}
