/*
 * Stand-in for com.aspose.cells.CellsException of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

/** The error the stand-in raises; unchecked, so callers may catch it where they like. */
public class CellsException extends RuntimeException {
    public CellsException(String message) {
        super(message);
    }
}
