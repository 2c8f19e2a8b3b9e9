/*
 * Editable list of source field names, each held as a FieldName wrapper around a qualified name
 * string. The constructor fills the list from dataFieldList, and a toolbar action replaces it with
 * the qualified names from defaultMappings. Cells are edited through an editable DataFormatCombo
 * bound to one of the given formats. showDialog shows the panel in a dialog and, on confirmation,
 * resolves each name back to a DataField across dfs, dropping names that resolve to nothing. On
 * cancel it returns null.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * FieldListPanel
 * Panel for picking source field mapping
 */
class FieldListPanel extends ModifiableListPanel {

    private DataFormat[] dfs;
    private List fieldNameList = new ArrayList();

    /**
     * Mutable holder, so that the table column's setValue can write the edited text back into the
     * list item.
     */
    static class FieldName {
        String name;

        public FieldName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public FieldListPanel(List dataFieldList, List defaultMappings, DataFormat[] dfs) {
        super(createListModel(dfs));
        setHelpId("Source Field Mapping");
        this.dfs = dfs;
        // Toolbar action restoring the default mappings
        toolbar.addToolBarAction(new ExtendedAction("Default Mappings", "/images/restore.gif") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ends any cell edit before the list is cleared and rebuilt.
                FieldListPanel.this.stopEditing();
                fieldNameList.clear();
                for (int i = 0; i < defaultMappings.size(); i++) {
                    DataField field = (DataField) defaultMappings.get(i);
                    // Uses the same qualified-name form as the constructor, so default names look
                    // like the initial ones.
                    fieldNameList.add(new FieldName(field.getQualifiedName(true)));
                }
                FieldListPanel.this.setList(fieldNameList);
                FieldListPanel.this.repaint();
            }
        });
        for (int i = 0; i < dataFieldList.size(); i++) {
            DataField field = (DataField) dataFieldList.get(i);
            this.fieldNameList.add(new FieldName(field.getQualifiedName(true)));
        }
        setList(this.fieldNameList);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        setPreferredSize(new Dimension(300, 150));
    }

    private static ListTableModel createListModel(final DataFormat[] dfs) {
        ListTableModel model = new ListTableModel() {
            @Override
            protected Object createNewItem() {
                // New rows start with an empty name.
                return new FieldName("");
            }
        };
        model.addColumn(new AbstractListTableColumn("Field") {
            DataFormatCombo combo = new DataFormatCombo();
            DefaultCellEditor editor = new DefaultCellEditor(combo);
            {
                combo.setEditable(true);
                // With two or more formats, the combo is bound to dfs[1]; otherwise it uses
                // dfs[0]. dfs must hold at least one element.
                DataFormat df = dfs.length > 1 ? dfs[1] : dfs[0];
                combo.setDataFormat(df);
            }

            @Override
            public Object getValue(Object fld) {
                FieldName name = (FieldName) fld;
                if (name != null)
                    return name.getName();
                else
                    return null;
            }

            @Override
            public void setValue(Object fld, Object value) {
                FieldName name = (FieldName) fld;
                name.setName((String) value);
            }

            @Override
            public TableCellEditor getCellEditor() {
                return editor;
            }
        });
        return model;
    }

    /**
     * Keeps the list order and skips names that getFieldInFormats cannot resolve. The result can
     * therefore be shorter than the list, for example 2 fields from 3 names when one name is
     * empty.
     */
    private List getUpdatedFields() {
        List updatedList = new ArrayList();
        for (int i = 0; i < fieldNameList.size(); i++) {
            FieldName name = (FieldName) fieldNameList.get(i);
            DataField sourceField = BaseMappingRules.getFieldInFormats(dfs, name.getName(), true);
            if (sourceField != null)
                updatedList.add(sourceField);
        }
        return updatedList;
    }

    /**
     * null means cancelled, while an empty list means the dialog was confirmed but no name
     * resolved.
     */
    List showDialog(JComponent parent) {
        JVDialog dlg = new JVDialog(parent, "Source Fields", this);
        if (dlg.showDialog()) {
            List fields = getUpdatedFields();
            return fields;
        } else {
            return null;
        }
    }

}
