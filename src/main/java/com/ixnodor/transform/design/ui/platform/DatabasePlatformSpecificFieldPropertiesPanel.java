/*
 * Swing form that edits the database column settings of one data field: column name, SQL type,
 * length, decimal length, Not Null, primary key, auto generate and a foreign key target. The
 * constructor builds every control, fills the SQL type combo from the field's type, lays the
 * controls out, loads the info object and then wires checkbox listeners. Those listeners run
 * enableDisableFields(), which keeps the key flags consistent while the user clicks. save() reads
 * each control through the public getters and writes the values into the same info object, showing
 * an error dialog when a length does not parse.
 */
package com.ixnodor.transform.design.ui.platform;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.persistence.SQLTypes;
import com.ixnodor.transform.design.platform.DatabasePlatformSpecificFieldInfo;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.sql.SQLType;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Edits one DatabasePlatformSpecificFieldInfo in place. save() writes the controls back into the
 * same object that was passed in.
 */
public class DatabasePlatformSpecificFieldPropertiesPanel extends DialogPanel {

    JPanel basePanel;
    JLabel nameLabel;
    JLabel sqlTypeLabel;
    JLabel lengthLabel;
    JLabel decimalLengthLabel;
    /**
     * Built in the constructor after the info and field are stored, not with the other controls,
     * because its items come from the field's type.
     */
    JComboBox sqlTypeCombo;
    JTextField columnNameTextField;
    JTextField lengthTextField;
    JTextField decimalLengthTextField;
    JLabel requiredLabel;
    JLabel primaryKeyLabel;
    JLabel autoGenerateLabel;
    JLabel foreignKeyLabel;
    JLabel foreignKeyTableLabel;
    JLabel foreignKeyColumnLabel;
    JCheckBox requiredCheck;
    JCheckBox primaryKeyCheck;
    JCheckBox autoGenerateCheck;
    JCheckBox foreignKeyCheck;
    JTextField foreignKeyTableTextField;
    JTextField foreignKeyColumnTextField;
    /**
     * The object that setValues() reads and save() writes;
     * getUpdatedDatabasePlatformSpecificFieldInfo() hands back this same reference.
     */
    DatabasePlatformSpecificFieldInfo databasePlatformSpecificFieldInfo = null;
    DataField dataField;

    /**
     * dataField must not be null here: its type decides which SQL types the combo offers. The
     * controls must exist before initUI() and setValues() run.
     */
    public DatabasePlatformSpecificFieldPropertiesPanel(DatabasePlatformSpecificFieldInfo databasePlatformSpecificFieldInfo,
            DataField dataField) {
        super();
        basePanel = new JPanel();
        nameLabel = new JLabel("Column Name");
        sqlTypeLabel = new JLabel("SQL Type");
        lengthLabel = new JLabel("Length");
        decimalLengthLabel = new JLabel("Decimal Length");
        columnNameTextField = new JTextField(15);
        lengthTextField = new JTextField(8);
        decimalLengthTextField = new JTextField(8);
        requiredLabel = new JLabel("Not Null");
        primaryKeyLabel = new JLabel("Primary Key");
        autoGenerateLabel = new JLabel("Auto Generate");
        foreignKeyLabel = new JLabel("Foreign Key");
        foreignKeyTableLabel = new JLabel("Foreign Key Table");
        foreignKeyColumnLabel = new JLabel("Foreign Key Column");
        requiredCheck = new JCheckBox("");
        primaryKeyCheck = new JCheckBox("");
        autoGenerateCheck = new JCheckBox("");
        foreignKeyCheck = new JCheckBox("");
        foreignKeyTableTextField = new JTextField(11);
        foreignKeyColumnTextField = new JTextField(11);

        this.databasePlatformSpecificFieldInfo = databasePlatformSpecificFieldInfo;
        this.dataField = dataField;
        // The list is built once here and nothing in this class rebuilds it, so a later change to
        // the field's type does not refresh the offered SQL types.
        SQLType sqlTypes[] = SQLTypes.getSQLTypes(dataField.getType());
        sqlTypeCombo = new JComboBox(sqlTypes);

        // initUI() only places components; setValues() both loads data and attaches listeners, so
        // it runs once and last.
        initUI();
        setValues();
    }

    /**
     * A fixed title, unlike the table panel, which takes its title from the platform name.
     */
    public String getDisplayName() {
        return "Database";
    }

    void initUI() {
        // A one-cell grid lets basePanel take the whole area of this panel.
        setLayout(new GridLayout(1, 1));
        add(basePanel);
        // Columns are margin, label column at preferred width, gap, editor column that fills the
        // rest, margin; rows alternate preferred rows at odd indices 1 to 23 with 10-pixel gaps,
        // giving twelve content rows.
        double[][] tableLayoutInfo = { { 12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12 },
                { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 } };

        basePanel.setLayout(new TableLayout(tableLayoutInfo));
        // Constraints read column then row, so labels sit in column 1 and editors in column 3 of
        // the odd rows.
        basePanel.add(nameLabel, "1, 1");
        basePanel.add(columnNameTextField, "3, 1");
        basePanel.add(sqlTypeLabel, "1, 3");
        basePanel.add(sqlTypeCombo, "3, 3");
        basePanel.add(lengthLabel, "1, 5");
        basePanel.add(lengthTextField, "3, 5");
        basePanel.add(decimalLengthLabel, "1, 7");
        basePanel.add(decimalLengthTextField, "3, 7");
        // Separator row between the size settings above and the column flags below; a second one
        // at row 17 sets off the foreign key block.
        basePanel.add(new SimpleLine(UIManager.getColor("Line.color"), 0), "1 9, 3,9");
        basePanel.add(requiredLabel, "1, 11");
        basePanel.add(requiredCheck, "3, 11");
        basePanel.add(primaryKeyLabel, "1, 13");
        basePanel.add(primaryKeyCheck, "3, 13");
        basePanel.add(autoGenerateLabel, "1, 15");
        basePanel.add(autoGenerateCheck, "3, 15");
        basePanel.add(new SimpleLine(UIManager.getColor("Line.color"), 0), "1 17, 3,17");
        basePanel.add(foreignKeyLabel, "1, 19");
        basePanel.add(foreignKeyCheck, "3, 19");
        basePanel.add(foreignKeyTableLabel, "1, 21");
        basePanel.add(foreignKeyTableTextField, "3, 21");
        basePanel.add(foreignKeyColumnLabel, "1, 23");
        basePanel.add(foreignKeyColumnTextField, "3, 23");

    }

    public boolean save() {
        return updateDatabasePlatformSpecificFieldInfo();
    }

    /**
     * Always true; bad numbers only surface when save() parses them.
     */
    public boolean checkValid() {
        return true;
    }

    /**
     * Throws NumberFormatException on empty or non-numeric text. The decimal field is parsed the
     * same way even while it is hidden, so it must still hold an integer.
     */
    public int getMaximumLength() {
        // Surrounding spaces are removed first, so " 12 " parses to 12 while "" or "12a" throws.
        return Integer.parseInt(lengthTextField.getText().trim());
    }

    public int getDecimalLength() {
        return Integer.parseInt(decimalLengthTextField.getText().trim());
    }

    public boolean isRequired() {
        return requiredCheck.isSelected();
    }

    public boolean isPrimaryKey() {
        return primaryKeyCheck.isSelected();
    }

    public boolean isForeignKey() {
        return foreignKeyCheck.isSelected();
    }

    public boolean isAutoGenerate() {
        return autoGenerateCheck.isSelected();
    }

    /**
     * Returns text even while the field is hidden, so a foreign key target typed earlier is still
     * saved after Foreign Key is unchecked.
     */
    public String getForeignKeyTable() {
        return foreignKeyTableTextField.getText().trim();
    }

    public String getForeignKeyColumn() {
        return foreignKeyColumnTextField.getText().trim();
    }

    /**
     * The same object given to the constructor, already changed by save(), not a copy.
     */
    public DatabasePlatformSpecificFieldInfo getUpdatedDatabasePlatformSpecificFieldInfo() {
        return databasePlatformSpecificFieldInfo;
    }

    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        SwingUtils.setReadOnly(this, readOnly);
    }

    /**
     * Decimal length is shown only for float and double fields. Length is disabled for date/time
     * and char fields.
     */
    private void setValues() {
        boolean decimalLengthValid = false;
        boolean lengthValid = true;
        if (dataField != null) {
            // Example: the float field in main shows the decimal row, filled with the stored 10.
            if (dataField.getType().equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)
                    || dataField.getType().equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
                decimalLengthValid = true;
            }

            decimalLengthLabel.setVisible(decimalLengthValid);
            decimalLengthTextField.setVisible(decimalLengthValid);
            // A disabled length field keeps the stored value as text, and save() still parses and
            // writes it back.
            if (DataTypeConstants.isDateOrTimeType(dataField.getType())
                    || dataField.getType().equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
                lengthValid = false;
            }
            lengthTextField.setEnabled(lengthValid);

        }

        // With no info object both length fields stay empty, so a later save() fails to parse.
        if (databasePlatformSpecificFieldInfo != null) {
            columnNameTextField.setText(databasePlatformSpecificFieldInfo.getPlatformSpecificName());
            // A non-editable JComboBox ignores an item not in its list, so a stored type the combo
            // does not offer leaves the current selection, and save() then writes that item
            // instead.
            sqlTypeCombo.setSelectedItem(databasePlatformSpecificFieldInfo.getSQLType());
            lengthTextField.setText(Integer.toString(databasePlatformSpecificFieldInfo.getMaximumLength()));
            decimalLengthTextField.setText(Integer.toString(databasePlatformSpecificFieldInfo.getDecimalLength()));
            // Example: main stores nullable false, so Not Null starts checked.
            requiredCheck.setSelected(!databasePlatformSpecificFieldInfo.isNullable());
            primaryKeyCheck.setSelected(databasePlatformSpecificFieldInfo.isPrimaryKey());
            foreignKeyCheck.setSelected(databasePlatformSpecificFieldInfo.isForeignKey());
            autoGenerateCheck.setSelected(databasePlatformSpecificFieldInfo.isAutoGenerate());
            foreignKeyTableTextField.setText(databasePlatformSpecificFieldInfo.getForeignKeyTable());
            foreignKeyColumnTextField.setText(databasePlatformSpecificFieldInfo.getForeignKeyColumn());
        }

        // Applied after loading, so stored flags that break the rules are corrected on display.
        // The sample in main has primary key false and auto generate true, so auto generate shows
        // unchecked and saves as false.
        enableDisableFields();
        // One listener for all three checkboxes; any click reruns every rule, so the rules never
        // need to know which box changed.
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enableDisableFields();
            }
        };

        // Not Null gets no listener because no rule depends on its state.
        primaryKeyCheck.addActionListener(actionListener);
        autoGenerateCheck.addActionListener(actionListener);
        foreignKeyCheck.addActionListener(actionListener);
    }

    /**
     * Rules: auto generate requires primary key and is cleared when primary key is off. Primary
     * key forces Not Null on and locks it; unchecking primary key unlocks Not Null but leaves it
     * checked. The foreign key table and column show only while foreign key is checked.
     */
    private void enableDisableFields() {

        // Example: primary key on and auto generate on keeps auto generate on; unchecking primary
        // key clears and disables it, and checking primary key again enables it but leaves it
        // unchecked.
        autoGenerateCheck.setSelected(primaryKeyCheck.isSelected() ? autoGenerateCheck.isSelected() : false);
        autoGenerateCheck.setEnabled(primaryKeyCheck.isSelected());
        if (primaryKeyCheck.isSelected()) {
            requiredCheck.setSelected(true);
        }
        requiredCheck.setEnabled(!primaryKeyCheck.isSelected());
        // Only visibility changes; the hidden text fields keep their text.
        foreignKeyTableLabel.setVisible(foreignKeyCheck.isSelected());
        foreignKeyColumnLabel.setVisible(foreignKeyCheck.isSelected());
        foreignKeyTableTextField.setVisible(foreignKeyCheck.isSelected());
        foreignKeyColumnTextField.setVisible(foreignKeyCheck.isSelected());
    }

    /**
     * Values are written one at a time. If the length fields fail to parse, the column name and
     * SQL type are already updated, and the remaining setters are skipped. A null info object
     * lands in the same error path. Not Null is stored inverted as nullable.
     */
    private boolean updateDatabasePlatformSpecificFieldInfo() {

        try {
            // The column name is stored as typed, without the trimming applied to the foreign key
            // fields.
            databasePlatformSpecificFieldInfo.setPlatformSpecificName(columnNameTextField.getText());
            // The cast holds because the combo was filled from an SQLType array.
            SQLType sqlType = (SQLType) (sqlTypeCombo.getSelectedItem());
            databasePlatformSpecificFieldInfo.setSQLType(sqlType);
            // The two parses come before all flag setters, so a bad length leaves every flag and
            // the foreign key target unchanged.
            databasePlatformSpecificFieldInfo.setMaximumLength(getMaximumLength());
            databasePlatformSpecificFieldInfo.setDecimalLength(getDecimalLength());
            databasePlatformSpecificFieldInfo.setPrimaryKey(isPrimaryKey());
            databasePlatformSpecificFieldInfo.setForeignKey(isForeignKey());
            databasePlatformSpecificFieldInfo.setAutoGenerate(isAutoGenerate());
            databasePlatformSpecificFieldInfo.setNullable(!isRequired());
            databasePlatformSpecificFieldInfo.setForeignKeyTable(getForeignKeyTable());
            databasePlatformSpecificFieldInfo.setForeignKeyColumn(getForeignKeyColumn());
            return true;
        } catch (Exception e) {
            DetailMessagePane.showDetailErrorMessage(this,
                    "Error updating length field. Check whether the values you have entered are valid", e);
            return false;
        }
    }

    /**
     * Manual test harness: shows the panel for a float field and prints the edited values when OK
     * is pressed.
     */
    public static void main(String[] args) {
        DatabasePlatformSpecificFieldInfo databasePlatformSpecificFieldInfo = new DatabasePlatformSpecificFieldInfo();
        databasePlatformSpecificFieldInfo.setPlatformSpecificName("SpecificName");
        databasePlatformSpecificFieldInfo.setDecimalLength(10);
        databasePlatformSpecificFieldInfo.setMaximumLength(100);
        databasePlatformSpecificFieldInfo.setPrimaryKey(false);
        databasePlatformSpecificFieldInfo.setForeignKey(true);
        databasePlatformSpecificFieldInfo.setNullable(false);
        databasePlatformSpecificFieldInfo.setAutoGenerate(true);
        databasePlatformSpecificFieldInfo.setForeignKeyTable("ForeignKeyTable");
        databasePlatformSpecificFieldInfo.setForeignKeyColumn("ForeignKeyColumn");
        // A float field, so the decimal length row is visible and its value is parsed on save.
        DataField field = new DataField("field1", DataTypeConstants.DESIGNER_FLOAT_TYPE);
        DatabasePlatformSpecificFieldPropertiesPanel fieldPropertiesPanel = new DatabasePlatformSpecificFieldPropertiesPanel(
                databasePlatformSpecificFieldInfo, field);
        JVDialog dialog = new JVDialog((java.awt.Frame) null, fieldPropertiesPanel);
        dialog.setSize(375, 375);
        dialog.setVisible(true);
        if (dialog.isOK()) {
            databasePlatformSpecificFieldInfo = fieldPropertiesPanel.getUpdatedDatabasePlatformSpecificFieldInfo();
            System.out.println("max len " + databasePlatformSpecificFieldInfo.getMaximumLength());
            System.out.println("decimal len " + databasePlatformSpecificFieldInfo.getDecimalLength());
            // This prints isNullable(), the inverse of the Not Null box.
            System.out.println("required  " + databasePlatformSpecificFieldInfo.isNullable());
            System.out.println("primary  " + databasePlatformSpecificFieldInfo.isPrimaryKey());
            System.out.println("foreign  " + databasePlatformSpecificFieldInfo.isForeignKey());
            System.out.println("autogenerate " + databasePlatformSpecificFieldInfo.isAutoGenerate());
            System.out.println("foreign key table " + databasePlatformSpecificFieldInfo.getForeignKeyTable());
            System.out.println("foreign key column " + databasePlatformSpecificFieldInfo.getForeignKeyColumn());
        }

    }
}
