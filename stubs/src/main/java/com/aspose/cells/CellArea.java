/*
 * Stand-in for com.aspose.cells.CellArea of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

/** A block of cells, 0-based and inclusive. */
public class CellArea {
    public int StartRow;
    public int StartColumn;
    public int EndRow;
    public int EndColumn;
}
