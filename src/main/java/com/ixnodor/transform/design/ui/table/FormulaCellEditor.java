/*
 * Edits table cells with an ElipsisTextField wrapped in a browse-button field, whose button opens
 * the formula dialog through fireEditDialog. Values pass in and out as plain text through the
 * editor delegate, and a single click starts editing. On each edit it looks up a formula design
 * context for the cell: per row and model column when the provider supports that, otherwise from
 * the provider as a whole. Syntax checking is switched on only for the edit and switched off again
 * when editing stops or is cancelled.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.FormulaDesignContextTableCellProvider;
import com.ixnodor.transform.swing.table.CustomCellEditor;
import com.ixnodor.transform.swing.table.TextCellEditor;
import com.ixnodor.transform.swing.text.JBrowseTextField;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class FormulaCellEditor extends TextCellEditor {
    private ElipsisTextField textField;

    boolean enableFormulaSupport = true;
    boolean readOnly;

    public FormulaCellEditor(ElipsisTextField textField) {
        // The delegate turns a null value into empty text, so the field never shows the word null.
        super(new JFormulaBrowseTextField(textField), new CustomCellEditor.EditorDelegate() {
            public void setValue(Object value) {
                textField.setText(value != null ? value.toString() : "");
            }

            public Object getCellEditorValue() {
                return textField.getText();
            }
        });
        this.textField = textField;
        setClickCountToStart(1);
        // Sends the text field's action events, raised on a plain Enter, to the delegate.
        textField.addActionListener(delegate);

        // Whatever way the edit ends, syntax checking that getTableCellEditorComponent switched on
        // is switched off here.
        addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {
                textField.enableSyntaxChecking(false);
            }

            public void editingStopped(ChangeEvent e) {
                textField.enableSyntaxChecking(false);
            }
        });
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        textField.setEditable(!readOnly);
    }

    public boolean isFormulaUsesEquals() {
        return textField.isFormulaUsesEquals();
    }

    public boolean isEnableFormulaSupport() {
        return enableFormulaSupport;
    }

    public void setEnableFormulaSupport(boolean enableFormulaSupport) {
        // Stores the flag for getTableCellEditorComponent and also records it as a client property
        // on the field, which FormulaEditorHelper.isSyntaxCheckingEnabled reads back.
        this.enableFormulaSupport = enableFormulaSupport;
        FormulaEditorHelper.enableFormulaSyntaxSupport(textField, enableFormulaSupport);
    }

    public void setFormulaUsesEquals(boolean formulaUsesEquals) {
        textField.setFormulaUsesEquals(formulaUsesEquals);
        // Only true is recorded in the field's client property; passing false here does not remove
        // a true that was recorded earlier.
        if (formulaUsesEquals)
            FormulaEditorHelper.enableFormulaUsesEquals(textField);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        FormulaDesignContextProvider contextProvider = textField.getFormulaDesignContextProvider();
        Component cmp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (contextProvider instanceof FormulaDesignContextTableCellProvider) {
            FormulaDesignContextTableCellProvider formulaDesignContextTableCellProvider =
                    (FormulaDesignContextTableCellProvider) contextProvider;
            // Table columns can be reordered, so the view column is converted to the model index
            // before the context is requested.
            FormulaDesignContext designContext = formulaDesignContextTableCellProvider.getFormulaDesignContext(row,
                    table.convertColumnIndexToModel(column));
            textField.setFormulaDesignContext(designContext);
            // Checking needs both a context for this cell and the enableFormulaSupport flag; a
            // null context turns it off.
            textField.enableSyntaxChecking(designContext != null && enableFormulaSupport);
        } else if (contextProvider != null) {
            FormulaDesignContext designContext = contextProvider.getFormulaDesignContext();
            textField.setFormulaDesignContext(designContext);
            textField.enableSyntaxChecking(designContext != null && enableFormulaSupport);
        } else {
            // With no provider at all, the field keeps whatever design context it had, but syntax
            // is not checked.
            textField.enableSyntaxChecking(false);
        }
        return cmp;
    }

    private static class JFormulaBrowseTextField extends JBrowseTextField {
        private final ElipsisTextField textField;

        public JFormulaBrowseTextField(ElipsisTextField textField) {
            super(textField);
            this.textField = textField;
        }

        /**
         * The browse button takes the same path as the Edit Formula context action.
         */
        protected void onBrowse() {
            textField.fireEditDialog("browse");
        }
    }
}
