package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.table.TableViewDataField;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * One table column over data fields. Each per-row method receives the field of that row.
 */
public interface DataFormatColumn {

    /**
     * returns the column name that will show up in the table header.
     */
    public String getName();

    public void setName(String name);

    /**
     * Get the value to be stored as cell value in the table
     */
    public Object getValue(TableViewDataField field);

    /**
     * Writes the value without the undo tracking that setValue adds.
     */
    public void setColumnValue(TableViewDataField field, Object value);
    
    /**
     * Set the value that was modified in the table cell value. This will be tracked and used for
     * undoing the modifications made in the table. (Mostly this will be same as {@link #setColumnValue(TableViewDataField, Object)}
     *
     */
    public void setValue(TableViewDataField field, Object value);

    public int getPreferredWidth();

    public Class getColumnClass();

    public boolean isEditable(TableViewDataField field);

    public void setEditable(boolean editable);

    /**
     * return -1 if no max width. 
     */
    public int getMaximumWidth();

    public void setDataFormat(DataFormat df);

    public TableCellEditor getCellEditor();
    public TableCellRenderer getCellRenderer();

    public void prepareEditor(TableViewDataField field);
}
