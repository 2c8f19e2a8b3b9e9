/*
 * Shows PropertyDef entries as an editable two-column list headed Source Text and Replacement
 * Text, with the display name Options. createModel must be static because its result is passed to
 * the superclass constructor, before the instance exists. New rows start as a PropertyDef named
 * "New Replacement" with an empty value, and both columns trim edited text before storing it.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.PropertyDef;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;

import java.util.List;

/**
 * Display and allow editing of a list of properties.
 */
class PropertyListPanel extends ModifiableListPanel {

    private List properties;

    public PropertyListPanel() {
        super(createModel());
        try {
            table.getColumnModel();
        } catch (Exception e) {
            // Ignore error.
        }
    }

    public String getDisplayName() {
        return "Options";
    }
    
    /**
     * The list is kept in a field and also passed to the superclass, which displays and edits it.
     */
    public void setProperties(List properties) {
        this.properties = properties;
        setList(properties);
    }
    
    public boolean updateTransformContextProperties() {
        return true;
    }

    /**
     * Calls the superclass save before updateTransformContextProperties and reports success in
     * every case.
     */
    public boolean save() {
        super.save();
        updateTransformContextProperties();
        return true;
    }
    
    static ListTableModel createModel() {
        
        ListTableModel listModel = new ListTableModel() {
            protected Object createNewItem() {
                return new PropertyDef("New Replacement", "");
            }
        };

        listModel.addColumn(new AbstractListTableColumn("Source Text") {
            public Object getValue(Object fld) {
                PropertyDef propertyDef = (PropertyDef)fld;
                return propertyDef.getName();
            }

            public void setValue(Object fld, Object value) {
                PropertyDef propertyDef = (PropertyDef)fld;
                propertyDef.setName(trimValue((String)value));
            }
        });

        listModel.addColumn(new AbstractListTableColumn("Replacement Text") {
            public Object getValue(Object fld) {
                PropertyDef propertyDef = (PropertyDef)fld;
                return propertyDef.getValue();
            }

            public void setValue(Object fld, Object value) {
                PropertyDef propertyDef = (PropertyDef)fld;
                propertyDef.setValue(trimValue((String)value));
            }
        });

        return listModel;
    }
    
    /**
     * A null value is passed through unchanged, so clearing a cell stores null rather than
     * throwing; otherwise leading and trailing whitespace is removed, e.g. "  a b " becomes "a b".
     */
    private static String trimValue(String value) {
        if (value == null) {
            return value;
        }
        return value.trim();
    }
}
