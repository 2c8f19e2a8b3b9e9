/*
 * Stand-in for com.aspose.cells.FileFormatType of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

/** File format codes, looked up by name through reflection by the callers. */
public class FileFormatType {
    public static final int EXCEL_97_TO_2003 = 5;
    public static final int XLSX = 6;
}
