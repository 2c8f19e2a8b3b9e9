/*
 * Table column that edits one value slot, chosen by index, of each ParamField; the query panel
 * creates two of these, for slots 0 and 1. Before each edit, prepareEditor refills an editable
 * combo with the panel's variables of the parameter's type. The entered text is stored through the
 * panel's toFormula, and a formula-aware renderer draws the cell.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.conductor.DynamicQueryInternalMessageFlowElement;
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

class DynaQueryParamValueDataFormatColumn extends AbstractDataFormatColumn
{
    protected JComboBox valueCombo = new JComboBox();
    CustomCellEditor valueEditor;
    TableCellRenderer renderer;
    private int index;
    private AbstractServiceFlowElementPanel panel;
    /**
     * The panel must also be a FormulaDesignContextProvider, because the constructor casts it to
     * one for the editor and renderer.
     */
    public DynaQueryParamValueDataFormatColumn(AbstractServiceFlowElementPanel panel, int index)
    {
        super("Value", String.class);
        this.panel = panel;
        this.index = index;
        valueCombo.setEditable(true);
        valueEditor = new CustomCellEditor(valueCombo);

        FormulaEditorHelper.enableFormulaSupport(valueCombo, (FormulaDesignContextProvider) panel);
        renderer = TableFormulaHelper.createFormulaCellRenderer((FormulaDesignContextProvider) panel);
    }

    public boolean isEditable(TableViewDataField fld)
    {
        fld.getDataField();
        return super.isEditable(fld);
    }

    public void prepareEditor(DataField nfld)
    {
        updateCombo(nfld);
    }

    /**
     * The choices are rebuilt on every edit from the row's current type, so changing a parameter's
     * type changes the variables offered. For example, an integer parameter lists only variables
     * the panel reports for that type.
     */
    private void updateCombo(DataField nfld)
    {
        DynamicQueryInternalMessageFlowElement.ParamField paramField = (DynamicQueryInternalMessageFlowElement.ParamField) nfld;
        Object[] names = panel.getVariableNamesOfType(paramField.getType());
        valueCombo.setModel(new DefaultComboBoxModel(names));
    }

    public Object getValue(TableViewDataField fld)
    {
        DynamicQueryInternalMessageFlowElement.ParamField nfld = (DynamicQueryInternalMessageFlowElement.ParamField) fld.getDataField();
        return nfld.getValue(index);
    }

    public void setValue(TableViewDataField fld, Object value)
    {
        DynamicQueryInternalMessageFlowElement.ParamField nfld = (DynamicQueryInternalMessageFlowElement.ParamField) fld.getDataField();
        // The editor is a combo over names and free text, so the value arrives as a String before
        // being turned into a formula.
        String str = (String) value;
        nfld.setValue(panel.toFormula(str), index);
    }

    public int getPreferredWidth()
    {
        return 225;
    }

    public TableCellEditor getCellEditor()
    {
        return valueEditor;
    }

    public TableCellRenderer getCellRenderer()
    {
        return renderer;
    }
}
