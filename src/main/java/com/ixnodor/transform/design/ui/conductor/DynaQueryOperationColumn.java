/*
 * Table column titled Operation for query parameters. It edits through a combo listing every
 * QueryOperation value and reads and writes the operation held on each ParamField row.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.DynamicQueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.QueryOperation;
import com.ixnodor.transform.design.ui.AbstractDataFormatColumn;
import com.ixnodor.transform.design.ui.table.TableViewDataField;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

class DynaQueryOperationColumn extends AbstractDataFormatColumn
{
    protected JComboBox operationCombo = new JComboBox();
    DefaultCellEditor valueEditor;
    public DynaQueryOperationColumn()
    {
        super("Operation");
        QueryOperation[] values = QueryOperation.values();
        operationCombo = new JComboBox(values);
        valueEditor = new DefaultCellEditor(operationCombo);
    }

    public Object getValue(TableViewDataField fld)
    {
        DynamicQueryInternalMessageFlowElement.ParamField nfld = (DynamicQueryInternalMessageFlowElement.ParamField) fld.getDataField();
        return nfld.getOperation();
    }

    public void setValue(TableViewDataField fld, Object value)
    {
        DynamicQueryInternalMessageFlowElement.ParamField nfld = (DynamicQueryInternalMessageFlowElement.ParamField) fld.getDataField();
        // Any value that is not a QueryOperation, null included, is ignored and leaves the row's
        // operation unchanged.
        if (value instanceof QueryOperation) {
            QueryOperation operation = (QueryOperation) value;
            nfld.setOperation(operation);
        }
    }

    public TableCellEditor getCellEditor()
    {
        return valueEditor;
    }
}
