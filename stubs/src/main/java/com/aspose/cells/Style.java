/*
 * Stand-in for com.aspose.cells.Style of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * The style of a cell, as a copy: changes take effect when the style is set on a cell. A built-in
 * number format (15 date, 21 time, 22 date and time...) is kept as its index.
 */
public class Style {
    private final Workbook workbook;
    private final CellStyle base;
    private int number = -1;

    Style(Workbook workbook, CellStyle base) {
        this.workbook = workbook;
        this.base = base;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /** The POI style to put on a cell: the base itself, or a copy of it with the number format. */
    CellStyle toCellStyle() {
        if (number < 0 || base.getDataFormat() == number) {
            return base;
        }
        return workbook.styleWithFormat(base, (short) number);
    }
}
