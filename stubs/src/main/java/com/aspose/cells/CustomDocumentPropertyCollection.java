/*
 * Stand-in for com.aspose.cells.CustomDocumentPropertyCollection of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

import java.util.ArrayList;

/** The document properties that the file's author defined. */
public class CustomDocumentPropertyCollection extends ArrayList<DocumentProperty> {
    void add(String name, Object value) {
        if (name != null && value != null) {
            add(new DocumentProperty(name, value));
        }
    }
}
