/*
 * Stand-in for com.aspose.cells.Worksheet of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellAddress;

/** One worksheet of a workbook, over a POI sheet. */
public class Worksheet {
    private final Workbook workbook;
    private final Sheet sheet;

    Worksheet(Workbook workbook, Sheet sheet) {
        this.workbook = workbook;
        this.sheet = sheet;
    }

    public Cells getCells() {
        return new Cells(workbook, sheet);
    }

    public CommentCollection getComments() {
        // A fresh list is read from the sheet on each call; unlike the collection of Aspose.Cells,
        // changes made to it never reach the sheet.
        CommentCollection comments = new CommentCollection();
        for (Map.Entry<CellAddress, ? extends org.apache.poi.ss.usermodel.Comment> entry : sheet.getCellComments().entrySet()) {
            CellAddress address = entry.getKey();
            comments.add(new Comment(entry.getValue().getString().getString(), address.getRow(), address.getColumn()));
        }
        return comments;
    }

    public int getIndex() {
        return sheet.getWorkbook().getSheetIndex(sheet);
    }

    public String getName() {
        return sheet.getSheetName();
    }

    public boolean isVisible() {
        return !sheet.getWorkbook().isSheetHidden(getIndex());
    }
}
