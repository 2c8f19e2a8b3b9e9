/*
 * Shows and edits the column settings of one DatabaseField: length, decimals, not-null, primary
 * key, auto-generate with its formula, and foreign key table and column. setDataField0 copies the
 * field into the controls and shows or enables the size inputs according to the field's SQL type.
 * enableDisableFields keeps the dependent controls in step with the three key check boxes.
 * updateDataField0 writes the controls back, using defaults for number text that does not parse.
 * Every editable control is registered with the owning DatabaseTableFormatUI, and formula support
 * for the auto-generate text reads whatever field is current when it is invoked.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.persistence.DatabaseField;
import com.ixnodor.transform.design.persistence.SQLTypes;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class DatabaseFieldRulesPanel extends RulePanel {

    JPanel basePanel = new JPanel();

    JLabel lengthLabel = new JLabel("Length");
    JLabel decimalLengthLabel = new JLabel("Decimals");
    JTextField lengthTextField = new JTextField(4);
    JTextField decimalLengthTextField = new JTextField(4);

    JLabel requiredLabel = new JLabel("Not Null");
    JLabel primaryKeyLabel = new JLabel("Primary Key");
    JLabel autoGenerateLabel = new JLabel("Auto Generate");
    JLabel foreignKeyLabel = new JLabel("Foreign Key");
    JLabel foreignKeyTableLabel = new JLabel("Foreign Key Table");
    JLabel foreignKeyColumnLabel = new JLabel("Foreign Key Column");
    JCheckBox requiredCheck = new JCheckBox("");
    JCheckBox primaryKeyCheck = new JCheckBox("");
    JCheckBox autoGenerateCheck = new JCheckBox("");
    JTextField autoGenerateFormula = new JTextField("");
    JCheckBox foreignKeyCheck = new JCheckBox("");
    JTextField foreignKeyTableTextField = new JTextField(8);
    JTextField foreignKeyColumnTextField = new JTextField(8);

    /**
     * The field being edited, or null before one is set; the formula context provider and both
     * copy methods read it.
     */
    protected DatabaseField fld;
    private DatabaseTableFormatUI databaseTableFormatUI;

    DatabaseFieldRulesPanel(DatabaseTableFormatUI databaseTableFormatUI) {
        this.databaseTableFormatUI = databaseTableFormatUI;
        initUI();
        setOpaque(false);
        // The provider is asked for its context on use, so it follows whichever field
        // setDataField0 installed last and passes a null root format when none is set.
        FormulaEditorHelper.enableFormulaSupport(autoGenerateFormula, new FormulaDesignContextProvider() {
            @Override
            public FormulaDesignContext getFormulaDesignContext() {
                return new FormulaDesignContext(fld != null ? fld.getRootFormat() : null);
            }
        });
    }

    void initUI() {
        setLayout(new GridLayout(1,1));
        add(basePanel);
        int colSep = 10;
        // Odd columns 1/3, 7/9 and 13/15 hold label and control pairs for the size, key-flag and
        // foreign-key groups, with columns 5 and 11 left for separator lines. Rows 1, 3, 5 and 7
        // hold content, and the FILL row 9 takes any extra height so the content stays at the top.
        double[][] tableLayoutInfo = {
                //  0   1     2    3     4       5     6       7     8    9     10      11    12      13    14   15    16
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, colSep, TableLayout.PREFERRED, colSep, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, colSep, TableLayout.PREFERRED, colSep, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
                // Rows
                //  0   1     2    3     4    5     6    7     8    9     10
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12}
        };
        basePanel.setOpaque(false);
        basePanel.setLayout(new TableLayout(tableLayoutInfo));
        basePanel.add(lengthLabel, "1, 1");
        basePanel.add(lengthTextField, "3, 1, l, c");
        basePanel.add(decimalLengthLabel, "1, 3");
        basePanel.add(decimalLengthTextField, "3, 3, l, c");
        // Vertical divider placed in column 5 between the size group and the key-flag group.
        basePanel.add(new SimpleLine(UIManager.getColor("Line.color"), 1),  // Color can be configured
                "5 0, 5, 7");
        basePanel.add(requiredLabel, "7, 1");
        basePanel.add(requiredCheck, "9, 1");
        // Check boxes are made non-opaque so the panel background shows through, matching the
        // non-opaque base panel.
        requiredCheck.setOpaque(false);
        basePanel.add(primaryKeyLabel, "7, 3");
        basePanel.add(primaryKeyCheck, "9, 3");
        primaryKeyCheck.setOpaque(false);
        basePanel.add(autoGenerateLabel, "7, 5");
        basePanel.add(autoGenerateCheck, "9, 5");
        autoGenerateCheck.setOpaque(false);
        // Spans columns 7 to 9 so the formula text sits under the auto-generate label and its
        // check box.
        basePanel.add(autoGenerateFormula, "7,7, 9, 7");
        basePanel.add(new SimpleLine(UIManager.getColor("Line.color"), 1),  // Color can be configured
                "11 0, 11, 7");
        basePanel.add(foreignKeyLabel, "13, 1");
        basePanel.add(foreignKeyCheck, "15, 1");
        foreignKeyCheck.setOpaque(false);
        basePanel.add(foreignKeyTableLabel, "13, 3");
        basePanel.add(foreignKeyTableTextField, "15, 3");
        basePanel.add(foreignKeyColumnLabel, "13, 5");
        basePanel.add(foreignKeyColumnTextField, "15, 5");

        // Each control is handed to the table format UI so that user edits to it are reported
        // there.
        databaseTableFormatUI.addModificationListener(lengthTextField);
        databaseTableFormatUI.addModificationListener(decimalLengthTextField);
        databaseTableFormatUI.addModificationListener(requiredCheck);
        databaseTableFormatUI.addModificationListener(primaryKeyCheck);
        databaseTableFormatUI.addModificationListener(autoGenerateCheck);
        databaseTableFormatUI.addModificationListener(autoGenerateFormula);
        databaseTableFormatUI.addModificationListener(foreignKeyCheck);
        databaseTableFormatUI.addModificationListener(foreignKeyTableTextField);
        databaseTableFormatUI.addModificationListener(foreignKeyColumnTextField);
    }

    @Override
    public void setDataField0(DataField fldset) {

        fld = (DatabaseField) fldset;
        if (fld != null) {
            // Both size fields are cleared first, so a type that takes no length shows blank text
            // instead of the previous field's values.
            lengthTextField.setText("");
            decimalLengthTextField.setText("");
            boolean lengthValid = SQLTypes.isLengthValid(fld.getSQLType());
            boolean decimalLengthValid = SQLTypes.isDecimalLengthValid(fld.getSQLType());
            if(lengthValid) {
                lengthTextField.setText(Integer.toString(fld.getMaximumLength()));
                // Decimals are filled only when the length is also valid, because this check is
                // nested inside the length check.
                if(decimalLengthValid ) {
                    decimalLengthTextField.setText(Integer.toString(fld.getDecimalLength()));
                }
            }
            // Example: a type for which isLengthValid is true and isDecimalLengthValid is false
            // leaves the length field enabled and hides both the decimals label and its field.
            lengthTextField.setEnabled(lengthValid);
            decimalLengthTextField.setVisible(decimalLengthValid);
            decimalLengthLabel.setVisible(decimalLengthValid);
            requiredCheck.setSelected(fld.isRequired());
            primaryKeyCheck.setSelected(fld.isPrimaryKey());
            autoGenerateCheck.setSelected(fld.isAutoGenerate());
            autoGenerateFormula.setText(fld.getAutoGenFormula());
            foreignKeyCheck.setSelected(fld.isForeignKey());
            foreignKeyTableTextField.setText(fld.getForeignKeyTable());
            foreignKeyColumnTextField.setText(fld.getForeignKeyColumn());

            // This runs after the isRequired assignment above, so the Not Null box finally shows
            // the inverse of isOptional.
            requiredCheck.setSelected(! fld.isOptional());

            // Applies the dependency rules to the freshly loaded values, for example hiding the
            // formula when auto-generate is off.
            enableDisableFields();
        }

        // Registered even when fld is null; any click on primary key, auto-generate or foreign key
        // reruns the dependency rules.
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                enableDisableFields();
            }
        };
        primaryKeyCheck.addActionListener(actionListener);
        autoGenerateCheck.addActionListener(actionListener);
        foreignKeyCheck.addActionListener(actionListener);

    }

    private void enableDisableFields() {
        // Auto-generate is allowed only with a primary key: unchecking primary key forces
        // auto-generate off and disables it, which then hides the formula on the next line.
        autoGenerateCheck.setSelected(primaryKeyCheck.isSelected() ? autoGenerateCheck.isSelected() : false);
        autoGenerateCheck.setEnabled(primaryKeyCheck.isSelected());
        primaryKeyCheck.isSelected();
        autoGenerateFormula.setVisible(autoGenerateCheck.isSelected());
        // The foreign key table and column labels and fields are shown only while the foreign key
        // box is selected.
        foreignKeyTableLabel.setVisible(foreignKeyCheck.isSelected());
        foreignKeyColumnLabel.setVisible(foreignKeyCheck.isSelected());
        foreignKeyTableTextField.setVisible(foreignKeyCheck.isSelected());
        foreignKeyColumnTextField.setVisible(foreignKeyCheck.isSelected());
    }

    @Override
    public DataField updateDataField0() {
        if(fld != null) {
            fld.setPrimaryKey(primaryKeyCheck.isSelected());
            fld.setRequired(requiredCheck.isSelected());
            boolean auto = autoGenerateCheck.isSelected();
            fld.setAutoGenerate(auto);
            // The formula is stored only when auto-generate is on; otherwise it is cleared to
            // null, so the text left in the hidden field is dropped.
            fld.setAutoGenFormula(auto ?autoGenerateFormula.getText() : null);
            fld.setForeignKey(foreignKeyCheck.isSelected());
            // Table and column are written whatever the foreign key box says, so hidden text is
            // still saved.
            fld.setForeignKeyTable(foreignKeyTableTextField.getText());
            fld.setForeignKeyColumn(foreignKeyColumnTextField.getText());
            boolean lengthValid = SQLTypes.isLengthValid(fld.getSQLType());
            boolean decimalLengthValid = SQLTypes.isDecimalLengthValid(fld.getSQLType());
            // Sizes are written back only for types that take a length, following the same SQL
            // type checks as setDataField0.
            if(lengthValid) {
	            try {
	                try {
	                    fld.setMaximumLength(Integer.parseInt(lengthTextField.getText()));
	                } catch (NumberFormatException e) {
	                    // Text that does not parse, including an empty field, falls back to the
	                    // type's default length instead of failing.
	                    fld.setMaximumLength(SQLTypes.getDefaultLength(fld.getSQLType()));
	                }
	                if(decimalLengthValid ) {
	                    try {
	                        fld.setDecimalLength(Integer.parseInt(decimalLengthTextField.getText()));
	                    } catch (NumberFormatException e) {
	                        // Unparsable decimal text is stored as 0.
	                        fld.setDecimalLength(0);
	                    }
	                }
	            } catch(Exception e) {
                    DetailMessagePane.showDetailErrorMessage(this, "Error updating length fields", e);
	            }
            }
        }
        // Returns the same field object that was edited, or null when no field was set.
        return fld;
    }

}
