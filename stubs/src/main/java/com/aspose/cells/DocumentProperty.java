/*
 * Stand-in for com.aspose.cells.DocumentProperty of Aspose.Cells, a commercial library that no package registry
 * serves. Only the members that runtime.excel calls; the workbook is read and written through Apache POI.
 */
package com.aspose.cells;

/** One document property: a name and its value. */
public class DocumentProperty {
    private final String name;
    private final Object value;

    DocumentProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
