/*
 * Value column of the parameters grid, edited through an editable, formula-enabled combo that
 * offers variable names fitting each parameter. prepareEditor rebuilds the combo list from the
 * panel's variables of a matching type. An edit is converted by the panel into a formula and
 * stored on the ValueField row. The panel passed in must also be a FormulaDesignContextProvider,
 * or the constructor's casts throw ClassCastException.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.NestedField;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.conductor.ValueField;
import com.ixnodor.transform.design.ui.AbstractDataFormatColumn;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.table.CustomCellEditor;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

class ParamValueDataFormatColumn extends AbstractDataFormatColumn {

    TableCellRenderer renderer;

    protected JComboBox valueCombo = new JComboBox();
    CustomCellEditor valueEditor;
    private AbstractServiceFlowElementPanel panel;

    public ParamValueDataFormatColumn(AbstractServiceFlowElementPanel panel) {
        super("Value", String.class);
        this.panel = panel;
        valueCombo.setEditable(true);
        valueEditor = new CustomCellEditor(valueCombo);
        FormulaEditorHelper.enableFormulaSupport(valueCombo, (FormulaDesignContextProvider) panel);
        renderer = TableFormulaHelper.createFormulaCellRenderer((FormulaDesignContextProvider) panel);
    }

    @Override
    public boolean isEditable(TableViewDataField fld) {
        fld.getDataField();
        return super.isEditable(fld);
    }

    public void prepareEditor(DataField nfld) {
        updateCombo(nfld);
    }

    /**
     * Rows must be ValueField instances. With an original field, the lookup type is the original
     * field type for a NestedField and the row's own type otherwise, and sections also get the
     * undefined-format variables. Without an original field, sections get only the
     * undefined-format variables and other rows get variables of their own type.
     */
    private void updateCombo(DataField nfld) {
        ValueField paramField = (ValueField) nfld;
        DataField field = paramField.getOriginalField();
        // LinkedHashSet drops duplicates while keeping first-seen order, so a variable that
        // matches both the row type and the undefined format is listed once.
        Set nameSet = new LinkedHashSet();
        if (field != null) {
            DesignerType type = (field instanceof NestedField) ? ((NestedField)field).getOrginalFieldType() : paramField.getType();
            Object[] vNames = panel.getVariableNamesOfType(type);
            nameSet.addAll(Arrays.asList(vNames));
            if (nfld instanceof DataFieldSection) {
                Object[] undefinedNames = panel.getVariableNamesOfType(UndefinedMessage
                    .getUndefinedMessage().getNormalizedFormat());
                nameSet.addAll(Arrays.asList(undefinedNames));
            }
        } else {
            if (nfld instanceof DataFieldSection) {
                nameSet.addAll(Arrays.asList(panel.getVariableNamesOfType(UndefinedMessage
                    .getUndefinedMessage().getNormalizedFormat())));
            } else {
                nameSet.addAll(Arrays.asList(panel.getVariableNamesOfType(nfld.getType())));
            }
        }
        // The names are stored in a String array, so the panel lookups must return strings here,
        // or toArray throws ArrayStoreException.
        final String[] names = (String[]) nameSet.toArray(new String[nameSet.size()]);
        valueCombo.setModel(new DefaultComboBoxModel(names));
    }

    public Object getValue(TableViewDataField fld) {
        ValueField nfld = (ValueField) fld.getDataField();
        return nfld.getValue();
    }

    /**
     * The edited value must be a String; the panel converts it into a formula before it is stored.
     */
    public void setValue(TableViewDataField fld, Object value) {
        ValueField nfld = (ValueField) fld.getDataField();
        nfld.setValue(panel.toFormula((String)value));
    }

    public int getPreferredWidth() {
        return 225;
    }

    public TableCellEditor getCellEditor() {
        return valueEditor;
    }

    public TableCellRenderer getCellRenderer() {
        return renderer;
    }

}
