package com.l2fprod.common.propertysheet;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/*
 * Stand-in for the l2fprod-common property sheet (the served l2fprod-common jars lack the
 * propertysheet package): the two-column table (name, value) of a PropertySheetPanel. Values are
 * edited with the table's default editor for the property's type.
 */
public class PropertySheetTable extends JTable {

    PropertySheetTable(PropertySheetPanel.Model model) {
        super(model);
        getTableHeader().setReorderingAllowed(false);
    }

    private Class valueClass(int row, int column) {
        return column == 1 ? PropertySheetPanel.wrapperOf(((PropertySheetPanel.Model) getModel()).getProperty(row).getType()) : String.class;
    }

    /**
     * l2fprod's table asks its PropertyEditorRegistry; here JTable's defaults choose, so a type
     * with none falls back to Object's text editor.
     */
    public TableCellEditor getCellEditor(int row, int column) {
        return getDefaultEditor(valueClass(row, column));
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        return getDefaultRenderer(valueClass(row, column));
    }
}
