/*
 * Swing form with two labeled text fields for the table name and schema name of one platform table
 * info. The constructor creates the fields, lays them out directly on this panel and then loads
 * them from the info object. save() trims both entries and writes them back into that same object,
 * which the caller reads again through getUpdatedDatabasePlatformSpecificTableInfo().
 */
package com.ixnodor.transform.design.ui.platform;

import com.ixnodor.transform.design.platform.DatabasePlatformSpecificTableInfo;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Edits table and schema names of one DatabasePlatformSpecificTableInfo in place. The info object
 * must not be null, because setValues() and getDisplayName() dereference it.
 */
public class DatabasePlatformSpecificTablePropertiesPanel extends DialogPanel {

    JLabel tableNameLabel;
    JTextField tableNameTextField;
    JLabel schemaNameLabel;
    JTextField schemaNameTextField;
    /**
     * Shared by setValues(), save() and getDisplayName(); it is mutated in place, never replaced.
     */
    DatabasePlatformSpecificTableInfo databasePlatformSpecificTableInfo = null;

    public DatabasePlatformSpecificTablePropertiesPanel(DatabasePlatformSpecificTableInfo databasePlatformSpecificTableInfo) {
        super();
        tableNameLabel = new JLabel("Table Name");
        tableNameTextField = new JTextField(20);
        schemaNameLabel = new JLabel("Schema");
        schemaNameTextField = new JTextField(20);
        // initUI() does not touch the info object, so it can run before the field is assigned;
        // setValues() cannot.
        initUI();
        this.databasePlatformSpecificTableInfo = databasePlatformSpecificTableInfo;
        setValues();

    }

    /**
     * The dialog title follows the info object's platform name, so each platform's tab or dialog
     * is labeled by that name.
     */
    public String getDisplayName() {
        return databasePlatformSpecificTableInfo.getPlatformName();
    }

    void initUI() {
        // Two preferred-width columns and two content rows at indices 1 and 3, framed by 12-pixel
        // margins.
        double[][] tableLayoutInfo = { { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 },
                { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 } };
        setLayout(new TableLayout(tableLayoutInfo));

        add(tableNameLabel, "1, 1");
        add(tableNameTextField, "3, 1");
        add(schemaNameLabel, "1, 3");
        add(schemaNameTextField, "3, 3");

    }

    private void setValues() {
        // Names load untrimmed; save() trims them, so "  Orders " comes back as "Orders".
        tableNameTextField.setText(databasePlatformSpecificTableInfo.getTableName());
        schemaNameTextField.setText(databasePlatformSpecificTableInfo.getSchemaName());
    }

    /**
     * Always succeeds; names are stored trimmed, and an empty entry is stored as an empty string.
     */
    public boolean save() {
        updateDatabasePlatformSpecificTableInfo();
        return true;
    }

    public boolean checkValid() {
        // nothing to validate at this point
        return true;
    }

    public String getTableName() {
        return tableNameTextField.getText().trim();
    }

    public String getSchemaName() {
        return schemaNameTextField.getText().trim();
    }

    public DatabasePlatformSpecificTableInfo getUpdatedDatabasePlatformSpecificTableInfo() {
        return databasePlatformSpecificTableInfo;
    }

    /**
     * Runs DialogPanel's own handling first, then applies SwingUtils.setReadOnly to this panel.
     */
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        SwingUtils.setReadOnly(this, readOnly);
    }

    /**
     * There is nothing to parse, so this never fails on input; without a try block a null info
     * object would make save() throw instead of returning false.
     */
    private void updateDatabasePlatformSpecificTableInfo() {
        databasePlatformSpecificTableInfo.setTableName(getTableName());
        databasePlatformSpecificTableInfo.setSchemaName(getSchemaName());
    }

    public static void main(String[] args) {
        DatabasePlatformSpecificTableInfo databasePlatformSpecificTableInfo = new DatabasePlatformSpecificTableInfo();
        databasePlatformSpecificTableInfo.setTableName("TestTableName");
        databasePlatformSpecificTableInfo.setSchemaName("TestSchemaName");

        DatabasePlatformSpecificTablePropertiesPanel tablePropertiesPanel = new DatabasePlatformSpecificTablePropertiesPanel(
                databasePlatformSpecificTableInfo);
        JVDialog dialog = new JVDialog((java.awt.Frame) null, tablePropertiesPanel);
        dialog.setSize(325, 175);
        dialog.setVisible(true);
        // Prints the names only when the dialog reports OK.
        if (dialog.isOK()) {
            databasePlatformSpecificTableInfo = tablePropertiesPanel.getUpdatedDatabasePlatformSpecificTableInfo();
            System.out.println("table name  " + databasePlatformSpecificTableInfo.getTableName());
            System.out.println("schema name  " + databasePlatformSpecificTableInfo.getSchemaName());
        }

    }
}
