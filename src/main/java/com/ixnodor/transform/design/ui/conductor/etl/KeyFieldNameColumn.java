/*
 * Table column that shows and edits a KeyFieldInfo's field name through an editable combo box.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.conductor.etl.KeyFieldInfo;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class KeyFieldNameColumn extends AbstractListTableColumn{
    /**
     * Package-visible so the normalize panel can fill it with the input section's field names;
     * editable, so unlisted names can be typed.
     */
    JComboBox combo = new JComboBox();
    DefaultCellEditor editor =  new DefaultCellEditor(combo);

    public KeyFieldNameColumn() {
        super("Field Name");
        combo.setEditable(true);
    }

    public Object getValue(Object object) {
        return ((KeyFieldInfo)object).getFieldName();
    }

    public void setValue(Object object, Object value) {
        ((KeyFieldInfo)object).setFieldName((String)value);
    }


    public TableCellEditor getCellEditor() {
        return editor;
    }
};
