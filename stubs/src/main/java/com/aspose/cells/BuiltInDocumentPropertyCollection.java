/*
 * Stand-in for com.aspose.cells.BuiltInDocumentPropertyCollection of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

import java.util.ArrayList;

/** The standard document properties that the file holds (title, author...). */
public class BuiltInDocumentPropertyCollection extends ArrayList<DocumentProperty> {
    void add(String name, Object value) {
        if (value != null) {
            add(new DocumentProperty(name, value));
        }
    }
}
