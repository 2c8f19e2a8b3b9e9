/*
 * Column description for list tables: holds a name, value class, widths and an editable flag, and
 * leaves reading and writing a row object's value to subclasses through getValue and setValue.
 */
package com.ixnodor.transform.swing.table;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class AbstractListTableColumn implements ListTableColumn {

    String name;
    Class columnClass;
    int preferredWidth = 100;
    int maximumWidth = 0;
    boolean editable = true; // Default editable is true.

	public AbstractListTableColumn(String name) {
		// Columns made without a class default to String.
		this(name, String.class);
    }

    public AbstractListTableColumn(String name, Class columnClass) {
        this.name = name;
        this.columnClass = columnClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    public void setPreferredWidth(int preferredWidth) {
        this.preferredWidth = preferredWidth;
    }

    public int getMaximumWidth() {
        return maximumWidth;
    }

    public void setMaximumWidth(int maximumWidth) {
        this.maximumWidth = maximumWidth;
    }

    public Class getColumnClass() {
        return columnClass;
    }


    /**
     * Ignores the row object and returns the column-wide flag; subclasses can override to decide
     * per row.
     */
    public boolean isEditable(Object fld) {
        return editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Returns null here; subclasses override this and getCellRenderer to supply their own.
     */
    public TableCellEditor getCellEditor() {
        return null;
    }

    public TableCellRenderer getCellRenderer() {
        return null;
    }

    public abstract Object getValue(Object fld);

    public abstract void setValue(Object fld, Object value);
}
