/*
 * Edits the not-null flag, default value and maximum length of one NormalizedField. setDataField0
 * loads a field into the controls through setNormalizedField. updateDataField0 writes the controls
 * back into that same held object through getNormalizedField, so a load must come before a write.
 * The length row is shown only for the designer string type, where -1 stands for no maximum and
 * shows as blank.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextFieldExt;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NormalizedFieldRulesPanel extends RulePanel {
    JCheckBox jNotNullCheckBox = new JCheckBox();
    JTextField jDefaultValueTextField = new JTextFieldExt(10);
    JTextField jLengthTextField = new JTextFieldExt(10);
    JLabel notNullLabel = new JLabel("Not Null");
    JLabel defualtValueLabel = new JLabel("Default Value");
    JLabel lengthLabel = new JLabel("Max Length");

    private NormalizedField normalizedField;
    private DesignElementUI designElementUI;

    /**
     * Exceptions thrown while building the layout are logged at debug level and swallowed, so the
     * panel may be left partly built.
     */
    public NormalizedFieldRulesPanel(DesignElementUI designElementUI) {

        this.setOpaque(false);
        jNotNullCheckBox.setOpaque(false);
        this.designElementUI = designElementUI;
        try {
            initUI();
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    void initUI() {
        double[][] tableLayoutInfo = new double[][] {
                { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL,
                        12 },
                { 0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 0 } };

        this.setLayout(new TableLayout(tableLayoutInfo));

        add(notNullLabel, "1, 1");
        add(jNotNullCheckBox, "3, 1");
        add(defualtValueLabel, "1, 3");
        add(jDefaultValueTextField, "3, 3");
        add(lengthLabel, "1, 5");
        add(jLengthTextField, "3, 5, l, c");

        this.setPreferredSize(new Dimension(200, 125));
        jNotNullCheckBox.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                jNullCheckBox_stateChanged(e);
            }
        });
        // designElementUI must not be null here, or the resulting exception is swallowed by the
        // constructor's catch.
        designElementUI.addModificationListener(jNotNullCheckBox);
        designElementUI.addModificationListener(jLengthTextField);
        designElementUI.addModificationListener(jDefaultValueTextField);

    }

    @Override
    public void setDataField0(DataField fldset) {
        // Throws ClassCastException for a DataField that is not a NormalizedField; null is
        // accepted and clears the panel.
        setNormalizedField((NormalizedField) fldset);
    }

    @Override
    public DataField updateDataField0() {
        return getNormalizedField();
    }

    public void setNormalizedField(NormalizedField normalizedField) {
        this.normalizedField = normalizedField;
        // With no field the inputs are disabled and emptied and the length row is hidden, and
        // getNormalizedField returns null.
        if (normalizedField == null) {
            jNotNullCheckBox.setEnabled(false);
            jDefaultValueTextField.setEnabled(false);
            jNotNullCheckBox.setSelected(false);
            jDefaultValueTextField.setText("");
            jLengthTextField.setVisible(false);
            lengthLabel.setVisible(false);
        } else {
            jNotNullCheckBox.setEnabled(true);
            jDefaultValueTextField.setEnabled(true);
            // Ticked means not nullable, the inverse of the stored flag.
            jNotNullCheckBox.setSelected(!normalizedField.isNullable());
            jDefaultValueTextField.setText(normalizedField.getDefaultValue());
            if (!normalizedField.getType().equals(
                    DataTypeConstants.DESIGNER_STRING_TYPE)) {
                jLengthTextField.setVisible(false);
                lengthLabel.setVisible(false);
            } else {
                jLengthTextField.setVisible(true);
                lengthLabel.setVisible(true);
                int maximumLength = normalizedField.getMaximumLength();
                // A stored -1 shows as an empty box; 25 shows as "25".
                if (maximumLength == -1) {
                    jLengthTextField.setText("");
                } else {
                    jLengthTextField.setText(Integer.toString(maximumLength));
                }
            }

        }
    }

    public NormalizedField getNormalizedField() {
        if (normalizedField == null) {
            return null;
        }
        if (normalizedField.getType().equals(
                DataTypeConstants.DESIGNER_STRING_TYPE)) {
            // Blank text stores -1 and " 40 " is trimmed and stored as 40. Unparsable text leaves
            // the old maximum in place, while nullability and default value are still written.
            String lengthStr = jLengthTextField.getText().trim();
            try {
                if (lengthStr.length() > 0) {
                    normalizedField.setMaximumLength(Integer
                            .parseInt(lengthStr));
                } else {
                    normalizedField.setMaximumLength(-1);
                }
            } catch (NumberFormatException nfe) {

            }
        }
        boolean notnull = jNotNullCheckBox.isSelected();
        normalizedField.setNullable(!notnull);
        // Surrounding spaces typed in the box are dropped before the value is stored.
        normalizedField.setDefaultValue(jDefaultValueTextField.getText().trim());
        return normalizedField;
    }

    void jNullCheckBox_stateChanged(ChangeEvent e) {
    }
}
