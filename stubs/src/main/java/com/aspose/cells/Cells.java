/*
 * Stand-in for com.aspose.cells.Cells of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;

/** The cells of one worksheet; rows and columns are 0-based. */
public class Cells {
    private final Workbook workbook;
    private final Sheet sheet;

    Cells(Workbook workbook, Sheet sheet) {
        this.workbook = workbook;
        this.sheet = sheet;
    }

    /** The cell at the position, made where the sheet holds none. */
    public Cell get(int row, int column) {
        if (row < 0 || column < 0) {
            throw new IllegalArgumentException("Invalid cell position (" + row + "," + column + ")");
        }
        org.apache.poi.ss.usermodel.Row poiRow = sheet.getRow(row);
        if (poiRow == null) {
            poiRow = sheet.createRow(row);
        }
        return new Row(workbook, poiRow).get(column);
    }

    /** The cell at the position, or null where the sheet holds none. */
    public Cell getCell(int row, int column) {
        org.apache.poi.ss.usermodel.Row poiRow = row < 0 ? null : sheet.getRow(row);
        org.apache.poi.ss.usermodel.Cell cell = poiRow == null || column < 0 ? null : poiRow.getCell(column);
        return cell == null ? null : new Cell(workbook, cell);
    }

    public RowCollection getRows() {
        return new RowCollection(workbook, sheet);
    }

    public Row getRow(int index) {
        // A row the sheet lacks gives null here, while Aspose.Cells makes the row.
        return getRows().get(index);
    }

    public Column getColumn(int index) {
        return new Column(index);
    }

    /** The index of the last row, -1 for an empty sheet. */
    public int getMaxRow() {
        return sheet.getPhysicalNumberOfRows() == 0 ? -1 : sheet.getLastRowNum();
    }

    /** The index of the right-most cell of any row, -1 for an empty sheet. */
    public int getMaxColumn() {
        int max = -1;
        for (org.apache.poi.ss.usermodel.Row row : sheet) {
            max = Math.max(max, row.getLastCellNum() - 1);
        }
        return max;
    }

    /** The index of the right-most cell holding a value, -1 when none does. */
    public int getMaxDataColumn() {
        int max = -1;
        for (org.apache.poi.ss.usermodel.Row row : sheet) {
            for (org.apache.poi.ss.usermodel.Cell cell : row) {
                if (cell.getCellType() != CellType.BLANK) {
                    max = Math.max(max, cell.getColumnIndex());
                }
            }
        }
        return max;
    }

    /** Inserts empty rows at the index, moving the rows from there down. */
    public void insertRows(int rowIndex, int totalRows) {
        if (getMaxRow() >= rowIndex) {
            sheet.shiftRows(rowIndex, sheet.getLastRowNum(), totalRows);
        }
        for (int i = rowIndex; i < rowIndex + totalRows; i++) {
            if (sheet.getRow(i) == null) {
                sheet.createRow(i);
            }
        }
    }

    /**
     * Inserts empty cells over the area, moving the cells of its columns from its first row down by
     * its height. The shift type 0 is the downward one, the only one that is called.
     */
    public void insertRange(CellArea area, int shiftType) {
        // Aspose.Cells can also shift cells to the right; here every type but 0 throws
        // CellsException.
        if (shiftType != 0) {
            throw new CellsException("Unsupported shift type " + shiftType);
        }
        int height = area.EndRow - area.StartRow + 1;
        for (int row = getMaxRow(); row >= area.StartRow; row--) {
            org.apache.poi.ss.usermodel.Row from = sheet.getRow(row);
            if (from == null) {
                continue;
            }
            for (int column = area.StartColumn; column <= area.EndColumn; column++) {
                org.apache.poi.ss.usermodel.Cell cell = from.getCell(column);
                if (cell != null) {
                    Cell target = get(row + height, column);
                    target.setStyle(new Style(workbook, cell.getCellStyle()));
                    target.setValue(new Cell(workbook, cell).getValue());
                    from.removeCell(cell);
                }
            }
        }
    }
}
