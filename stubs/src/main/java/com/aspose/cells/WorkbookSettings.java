/*
 * Stand-in for com.aspose.cells.WorkbookSettings of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

/** Settings of a workbook: the password it is encrypted with when saved. */
public class WorkbookSettings {
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }

    String getPassword() {
        return password;
    }
}
