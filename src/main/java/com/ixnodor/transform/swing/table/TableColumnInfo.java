/*
 * Takes a snapshot of the current width of each column in a JTable's column model, stored as
 * ColumnInfo and indexed by model column.
 */
package com.ixnodor.transform.swing.table;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TableColumnInfo {

    ColumnInfo[] columns;
    public TableColumnInfo(JTable table) {
        TableModel model = table.getModel();
        // The array is sized by the model's column count, but only columns present in the column
        // model are filled, so the others stay null.
        columns = new ColumnInfo[model.getColumnCount()];
        TableColumnModel colModel = table.getColumnModel();
        int rowCount = model.getRowCount();
        int colCount = colModel.getColumnCount();
        for (int i=0; i<colCount; i++) {
            TableColumn tableCol = colModel.getColumn(i);
            int modelIndex = tableCol.getModelIndex();
            columns[modelIndex] = new ColumnInfo(modelIndex, tableCol.getWidth());
        }
    }
    
    /**
     * Returns null for a model column that was not in the column model at snapshot time; an index
     * out of range throws ArrayIndexOutOfBoundsException.
     */
    public ColumnInfo getColumnInfo(int modelIndex) {
        return columns[modelIndex];
    }
    
    public int gerColumnCount() {
        return columns.length;
    }
}
