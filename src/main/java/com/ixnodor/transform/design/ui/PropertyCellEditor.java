/*
 * Table cell editor for PropertiesDef values. When editing starts, the cell's value is copied and
 * shown on a button. Clicking the button opens a PropertiesUI dialog on that copy, and the
 * dialog's result decides whether the table gets the copy through getCellEditorValue or the edit
 * is dropped.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.PropertiesDef;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a PropertiesDef cell: a button showing the properties opens them in a PropertiesUI. The
 * dialog works on a copy, so Cancel leaves the cell unchanged.
 */
public class PropertyCellEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * The properties being edited.
     */
    protected PropertiesDef props;
    private final JButton button = new JButton();

    public PropertyCellEditor() {
        button.setHorizontalAlignment(JButton.LEFT);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onButtonClicked();
            }
        });
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        // A cell holding no PropertiesDef starts from an empty one, so an empty cell can be
        // filled.
        props = value instanceof PropertiesDef ? ((PropertiesDef) value).createCopy() : new PropertiesDef();
        // The label is set only here, so it shows the properties as they were when editing began.
        button.setText(props.toString());
        return button;
    }

    public Object getCellEditorValue() {
        // Returns the working copy, which holds the dialog's changes after OK.
        return props;
    }

    /**
     * Shows the properties; OK ends the edit with them, Cancel drops it.
     */
    public void onButtonClicked() {
        PropertiesUI propertiesUI = new PropertiesUI();
        propertiesUI.setProperties(props);
        int option = JOptionPane.showConfirmDialog(button, propertiesUI, "Properties",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // updateProperties runs only after OK. If it returns false, the whole edit is cancelled
        // and the dialog is not reopened.
        if (option == JOptionPane.OK_OPTION && propertiesUI.updateProperties()) {
            // stopCellEditing notifies the table, which then reads getCellEditorValue and stores
            // the copy.
            stopCellEditing();
        } else {
            cancelCellEditing();
        }
    }
}
