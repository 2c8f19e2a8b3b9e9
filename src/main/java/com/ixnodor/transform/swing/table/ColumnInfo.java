/*
 * Holds a column's model index and its pixel width, set once at construction.
 */
package com.ixnodor.transform.swing.table;

public class ColumnInfo {
     int modelIndex;
     int width;
    public ColumnInfo(int modelIndex, int width) {
        this.modelIndex = modelIndex;
        this.width = width;
    }
    public int getWidth() {
        return width;
    }
}
