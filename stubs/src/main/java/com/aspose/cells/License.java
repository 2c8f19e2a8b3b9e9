/*
 * Stand-in for com.aspose.cells.License of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

import java.io.InputStream;

/**
 * The licence of the library. The stand-in can verify no licence file, so it always refuses one:
 * the workbook then runs as without a licence.
 */
public class License {
    public void setLicense(InputStream licenseStream) {
        throw new CellsException("The licence cannot be verified by this stand-in");
    }
}
