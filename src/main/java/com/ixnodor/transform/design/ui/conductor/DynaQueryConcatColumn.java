/*
 * Provides the And/Or column of a dynamic-query parameter table. Each cell shows a parameter
 * field's conjunction and edits it with a combo box that lists every QueryConcatenation value.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.DynamicQueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.QueryConcatenation;
import com.ixnodor.transform.design.ui.AbstractDataFormatColumn;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.table.CustomCellEditor;

import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

class DynaQueryConcatColumn extends AbstractDataFormatColumn {
    protected JComboBox operationCombo = new JComboBox();
    CustomCellEditor valueEditor;

    public DynaQueryConcatColumn() {
        super("And/Or");
        QueryConcatenation[] values = QueryConcatenation.values();
        operationCombo = new JComboBox(values);
        valueEditor = new CustomCellEditor(operationCombo);
    }

    /**
     * The row's data field must be a dynamic-query ParamField; any other type fails the cast.
     */
    public Object getValue(TableViewDataField fld) {
        DynamicQueryInternalMessageFlowElement.ParamField nfld = (DynamicQueryInternalMessageFlowElement.ParamField) fld.getDataField();
        return nfld.getConjunction();
    }

    /**
     * A value that is not a QueryConcatenation, such as null, is ignored, and the field's
     * conjunction stays unchanged.
     */
    public void setValue(TableViewDataField fld, Object value) {
        DynamicQueryInternalMessageFlowElement.ParamField nfld = (DynamicQueryInternalMessageFlowElement.ParamField) fld.getDataField();
        if (value instanceof QueryConcatenation) {
            nfld.setConjunction((QueryConcatenation) value);
        }
    }

    public TableCellEditor getCellEditor() {
        return valueEditor;
    }
}
