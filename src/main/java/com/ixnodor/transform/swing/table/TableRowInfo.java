/*
 * Remembers custom row heights for tables whose model is a RowTableModel, keyed by the model's
 * table object and then by each row's object instead of its index. updateRowSizes captures the
 * heights from a JTable, and restoreRowSizes writes them back later, for example after the rows
 * have been reloaded. getRowSizes first drops everything stored and then captures. Tables with any
 * other model are ignored by every public method.
 */
package com.ixnodor.transform.swing.table;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class TableRowInfo {

    /**
     * Creates and registers an empty inner map the first time a table object is seen, so add,
     * clear and getRowHeight never get null.
     */
    Map getRowMapForTable(Object tableObj){			   
        WeakHashMap rowMapForTable = (WeakHashMap) rowMap.get(tableObj);
		if (rowMapForTable == null)
		{
            rowMapForTable = new WeakHashMap();
			rowMap.put(tableObj, rowMapForTable);
		}
		return rowMapForTable;
	}

	/**
	 * Clears the stored heights of every table object, not only this table's; the table argument
	 * is not read.
	 */
	void init(JTable table) {
		rowMap.clear();
	}

	void add(Object tableObj, Object rowObj, int height) {
		getRowMapForTable(tableObj).put(rowObj, new Integer(height));
	}

	void clear(Object tableObj, Object rowObj) {
		getRowMapForTable(tableObj).remove(rowObj);
	}

	/**
	 * Returns 0 when no height is stored, and restoreRowSizes treats 0 as "leave this row alone".
	 */
	int getRowHeight(Object tableObj, Object rowObj) {
		Integer rowInt = (Integer)getRowMapForTable(tableObj).get(rowObj);
		if (rowInt != null)
			return rowInt.intValue();
		return 0;
	}

    /**
     * Stores the height against the row object that the model returns for this index; it does
     * nothing unless the model is a RowTableModel.
     */
    public void setRowHeight(JTable table, int row, int rowHeight){
        TableModel model = table.getModel();
        if (model instanceof RowTableModel){
            RowTableModel rowTableModel = (RowTableModel)model;
            Object tableobj = rowTableModel.getTableObject();
            Object rowObject = rowTableModel.getRowObject(row);
            add(tableobj, rowObject, rowHeight);
        }
    }

    public void getRowSizes(JTable table){
		init(table);
        updateRowSizes(table);
    }

    /**
     * Only rows whose height differs from the table's default are kept, and any stale entry is
     * removed otherwise. Example: with a default of 26 and rows of 26 and 40, only the second row
     * object ends up mapped to 40.
     */
    public void updateRowSizes(JTable table){
		int rowHeight = table.getRowHeight();
        TableModel model = table.getModel();
        if (model instanceof RowTableModel){
            RowTableModel rowTableModel = (RowTableModel)model;
            Object tableobj = rowTableModel.getTableObject();

            int rowCount = model.getRowCount();
            for (int row = 0; row < rowCount; row++) {
                int height = table.getRowHeight(row);
                Object rowObject = rowTableModel.getRowObject(row);
                if (height != rowHeight){
                    add(tableobj, rowObject, height);
                }else{
                    clear(tableobj, rowObject);
                }
            }
        }
    }

    public void restoreRowSizes(JTable table)
    {
        int rowHeight = table.getRowHeight();

        TableModel model = table.getModel();
        if (model instanceof RowTableModel){
            RowTableModel rowTableModel = (RowTableModel)model;
            Object tableobj = rowTableModel.getTableObject();

            int rowCount = model.getRowCount();
            for (int row = 0; row < rowCount; row++) {
                Object rowObject = rowTableModel.getRowObject(row);
                int height = getRowHeight(tableobj, rowObject);
                // A stored height is applied only when it is positive and not already the default,
                // so rows without an entry keep whatever height they have now.
                if (height > 0)
                {
                    if (height != rowHeight)
                        table.setRowHeight(row, height);
                }
            }
        }
    }
	/**
	 * Maps each table object to a WeakHashMap of row object to Integer height; both levels hold
	 * their keys weakly, so entries go away once those objects are unreachable elsewhere.
	 */
	private Map rowMap = new WeakHashMap();
}
