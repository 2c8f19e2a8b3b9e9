/*
 * Defines a table column labelled "Invoking flow" that edits the value of each InvokeField through
 * an editable combo box. Before editing, the combo is filled with the panel's variable names whose
 * type matches the field. A typed string is stored through the panel's toFormula. When the formula
 * flag is set, the panel must also be a FormulaDesignContextProvider, which supplies the formula
 * renderer and the combo's formula support.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.conductor.InvokeMessageFlowFlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowField;
import com.ixnodor.transform.design.ui.AbstractDataFormatColumn;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.table.CustomCellEditor;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

class FormulaValueColumn extends AbstractDataFormatColumn {

    TableCellRenderer renderer;
    protected JComboBox valueCombo = new JComboBox();
    CustomCellEditor valueEditor;
    private AbstractServiceFlowElementPanel panel;
    private boolean formula;

    /**
     * The formula flag decides whether a formula renderer is created and whether getCellRenderer
     * returns it.
     */
    public FormulaValueColumn(AbstractServiceFlowElementPanel panel, boolean formula) {
        super("Invoking flow", String.class);
        this.panel = panel;
        this.formula = formula;

        valueCombo.setEditable(true);
        valueEditor = new CustomCellEditor(valueCombo);
        if (formula) {
            // Casts the panel, so with formula true a panel that is not a
            // FormulaDesignContextProvider throws ClassCastException.
            renderer = TableFormulaHelper.createFormulaCellRenderer(( FormulaDesignContextProvider )panel);
            FormulaEditorHelper.enableFormulaSupport(valueCombo, ( FormulaDesignContextProvider )panel);
        }
    }

    @Override
    public boolean isEditable(
            TableViewDataField fld) {
        fld.getDataField();
        return super.isEditable(fld);
    }

    /**
     * Refreshes the combo choices for the field about to be edited.
     */
    public void prepareEditor(
            DataField nfld) {
        updateCombo(nfld);
    }

    /**
     * Chooses which type to list. If the field has an original field, that field's message-flow
     * type is used. Otherwise a DataFieldSection lists variables of the undefined message's
     * normalized format, and any other field lists variables of its own type.
     */
    private void updateCombo(
            DataField nfld) {
        // Every field in this column must be an InvokeField, or the cast throws.
        InvokeMessageFlowFlowElement.InvokeField outField = (InvokeMessageFlowFlowElement.InvokeField) nfld;
        DataField orgField = outField.getOriginalField();
        Object [] names;
        if (orgField != null) {
            MessageFlowField mfield = (MessageFlowField) orgField;
            names = panel.getVariableNamesOfType(mfield.getMessageFlowType());
        } else {
            if (nfld instanceof DataFieldSection) {
                names = panel.getVariableNamesOfType(UndefinedMessage.getUndefinedMessage().getNormalizedFormat());
            } else
                names = panel.getVariableNamesOfType(nfld.getType());
        }
        // A new model is built for each edit, so choices from the previous row never carry over.
        valueCombo.setModel(new DefaultComboBoxModel(names));
    }

    public Object getValue(
            TableViewDataField fld) {
        InvokeMessageFlowFlowElement.InvokeField nfld = (InvokeMessageFlowFlowElement.InvokeField) fld.getDataField();
        return nfld.getValue();
    }

    public void setValue(
            TableViewDataField fld,
            Object value) {
        InvokeMessageFlowFlowElement.InvokeField nfld = (InvokeMessageFlowFlowElement.InvokeField) fld.getDataField();
        // The editor must hand back a String; it is passed through toFormula before being stored.
        nfld.setValue(panel.toFormula((String) value));
    }

    /**
     * Asks for 300 pixels of width.
     */
    public int getPreferredWidth() {
        return 300;
    }

    public TableCellEditor getCellEditor() {
        return valueEditor;
    }

    public TableCellRenderer getCellRenderer() {
        // Returns null when the formula flag is off.
        if (formula)
            return renderer;
        return null;
    }
}
