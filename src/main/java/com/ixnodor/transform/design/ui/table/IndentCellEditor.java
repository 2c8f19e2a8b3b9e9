/*
 * Edits a TableViewDataField cell by its name, using an IndentTextField. When the table uses an
 * IndentCellRenderer for the cell, the field is given that renderer's icon and indent.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.swing.table.TextCellEditor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class IndentCellEditor extends TextCellEditor {
    public IndentCellEditor() {
        super(new IndentTextField());
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int r,
                                                 int c) {
        IndentTextField textField = (IndentTextField) getComponent();
        textField.setEditingIcon(null);
        // The cell value must be a TableViewDataField, as the name column of
        // DefaultDataFormatTableModel supplies; only its name string is passed on for editing.
        TableViewDataField tableField = (TableViewDataField) value;
        String strValue = tableField.getName();
        TableCellRenderer renderer = table.getCellRenderer(r, c);
        int indent = 0;
        int iconSpacing = 0;
        // With any other renderer, the icon stays null and both offsets stay 0.
        if (renderer instanceof IndentCellRenderer) {
            IndentCellRenderer indentCellRenderer = (IndentCellRenderer) renderer;
            textField.setEditingIcon(indentCellRenderer.getItemIconWithCardinality(table, tableField));
            IndentSettings indentSettings = indentCellRenderer.getIndentSettings();
            indent = indentSettings.getIndentInPoints(tableField.getIndent());
            iconSpacing = indentSettings.getIconSpacing();
            // The text offset includes the icon spacing. For example, if the field's indent
            // converts to 20 points and the spacing is 4, the offset passed on is 24, with a
            // spacing of 4.
            indent = indent + iconSpacing;
        }
        Component component = super.getTableCellEditorComponent(table, strValue, isSelected, r, c);
        textField.setOffset(indent, iconSpacing);
        return component;
    }

}
