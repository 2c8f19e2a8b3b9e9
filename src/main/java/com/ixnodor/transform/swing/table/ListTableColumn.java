/*
 * Describes one column of a ListTableModel. It reads, writes and decides editability per row
 * object, and supplies its sizing, class, editor and renderer.
 */
package com.ixnodor.transform.swing.table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public interface ListTableColumn {

    public String getName();

    public void setName(String name);

    /**
     * fld is the row's element from the model's list.
     */
    public Object getValue(Object fld);
    public void setValue(Object fld, Object value);

    public int getPreferredWidth();

    public Class getColumnClass();

    public boolean isEditable(Object fld);

    int getMaximumWidth();

    public TableCellEditor getCellEditor();

    public TableCellRenderer getCellRenderer();
}
