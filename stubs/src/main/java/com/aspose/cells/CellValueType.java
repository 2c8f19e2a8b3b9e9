/*
 * Stand-in for com.aspose.cells.CellValueType of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

/** The kinds of value a cell holds, as Cell.getType() gives them. */
public class CellValueType {
    public static final int IS_BOOL = 0;
    public static final int IS_DATE_TIME = 1;
    public static final int IS_ERROR = 2;
    public static final int IS_NULL = 3;
    public static final int IS_NUMERIC = 4;
    public static final int IS_STRING = 5;
}
