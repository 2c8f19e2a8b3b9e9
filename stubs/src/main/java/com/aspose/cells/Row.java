/*
 * Stand-in for com.aspose.cells.Row of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

/** One row of a worksheet, over a POI row. */
public class Row {
    private final Workbook workbook;
    private final org.apache.poi.ss.usermodel.Row row;

    Row(Workbook workbook, org.apache.poi.ss.usermodel.Row row) {
        this.workbook = workbook;
        this.row = row;
    }

    /** The cell at a 0-based column, made when the row has none there. */
    public Cell get(int column) {
        org.apache.poi.ss.usermodel.Cell cell = row.getCell(column);
        if (cell == null) {
            cell = row.createCell(column);
        }
        return new Cell(workbook, cell);
    }

    /** The right-most cell that the row holds, or null for a row without cells. */
    public Cell getLastCell() {
        for (int column = row.getLastCellNum() - 1; column >= 0; column--) {
            org.apache.poi.ss.usermodel.Cell cell = row.getCell(column);
            if (cell != null) {
                return new Cell(workbook, cell);
            }
        }
        return null;
    }
}
