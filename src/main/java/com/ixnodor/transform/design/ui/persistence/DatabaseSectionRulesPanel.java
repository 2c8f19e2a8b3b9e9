/*
 * Panel that edits the table name and schema of a DatabaseSection. The table name is written to
 * the section when its text field loses focus and is reloaded from the section when the field
 * regains focus; the schema is written only by updateDataField0. Both text fields are registered
 * with the owning DatabaseTableFormatUI as modification sources.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.persistence.DatabaseSection;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class DatabaseSectionRulesPanel extends RulePanel {

    JLabel tableNameLabel = new JLabel("Table Name");
    JTextField tableNameTextField = new JTextField(20);

    JLabel schemaNameLabel = new JLabel("Schema");
    JTextField schemaNameTextField = new JTextField(20);

    protected DatabaseSection fld;
    private DatabaseTableFormatUI databaseTableFormatUI;

    DatabaseSectionRulesPanel(DatabaseTableFormatUI databaseTableFormatUI) {
        this.databaseTableFormatUI = databaseTableFormatUI;
        initUI();
        setOpaque(false);
    }

    void initUI() {
        // Two label and field rows in columns 1 and 3, with 12-pixel margins and 10-pixel gaps.
        double[][] tableLayoutInfo = {
                //  0      1      2     3      4
                { 12, TableLayout.PREFERRED,    10, TableLayout.PREFERRED,     12  },
                // Rows
                //           0   1    2     3    4
                {          12, TableLayout.PREFERRED,    10,     TableLayout.PREFERRED,    12 }
        };

        setLayout(new TableLayout(tableLayoutInfo));

        add(tableNameLabel, "1, 1");
        add(tableNameTextField, "3, 1");

        add(schemaNameLabel, "1, 3");
        add(schemaNameTextField, "3, 3");

        tableNameTextField.addFocusListener(new FocusListener() {

            // On focus the field is reloaded from the section if they differ, so a table name
            // changed elsewhere replaces stale text.
            @Override
            public void focusGained(FocusEvent e) {
                if (fld != null) {
                    String currentName = fld.getTableName();
                    String dispName = tableNameTextField.getText();
                    if (!currentName.equals(dispName)) {
                        tableNameTextField.setText(currentName);
                    }
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (fld != null) {
                    fld.setTableName(tableNameTextField.getText());
                }
            }
        });
        databaseTableFormatUI.addModificationListener(tableNameTextField);
        databaseTableFormatUI.addModificationListener(schemaNameTextField);
    }

    @Override
    public void setDataField0(DataField fldset) {

        fld = (DatabaseSection) fldset;
        if (fld != null) {
            tableNameTextField.setText(fld.getTableName());
            schemaNameTextField.setText(fld.getSchema());
        }
    }

    @Override
    public DataField updateDataField0() {
        if (fld != null) {
            // Example: a schema of "  " trims to an empty string and is stored as null, while "
            // dbo " is stored as "dbo".
            String schema = schemaNameTextField.getText();
            if (schema != null) {
                schema = schema.trim();
               if(schema.length() == 0) {
                   schema = null;
               }
            }
            fld.setSchema(schema);
            // The reference is cleared after the write, so later calls do nothing until
            // setDataField0 supplies a section again.
            fld = null;
        }
        return fld;
    }

}
