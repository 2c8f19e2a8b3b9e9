/*
 * Stand-in for com.aspose.cells.LoadOptions of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

/**
 * Options for opening a workbook. The format is told by the content itself when POI opens it, so
 * only the password is kept.
 */
public class LoadOptions {
    private String password;

    public LoadOptions() {
    }

    public LoadOptions(int loadFormat) {
    }

    public void setPassword(String password) {
        this.password = password;
    }

    String getPassword() {
        return password;
    }
}
