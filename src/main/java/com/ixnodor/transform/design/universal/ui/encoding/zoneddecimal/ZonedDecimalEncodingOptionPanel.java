/*
 * Swing panel for editing a ZonedDecimalEncodingOption through a charset combo, a digits/format
 * text field and an unsigned check box. setEncodingOption keeps the option and copies its values
 * into the controls. updateEncodingOption and save copy the controls back into it.
 * setEncodingOptionOnlyDefaults hides the format and unsigned rows for defaults editing.
 */
package com.ixnodor.transform.design.universal.ui.encoding.zoneddecimal;

import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.zoneddecimal.ZonedDecimalCharset;
import com.ixnodor.transform.design.universal.encoding.zoneddecimal.ZonedDecimalEncodingOption;
import com.ixnodor.transform.design.universal.ui.encoding.EncodingOptionPanel;
import com.ixnodor.transform.swing.DefaultValueListCellRenderer;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.ArrayUtils;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ZonedDecimalEncodingOptionPanel extends EncodingOptionPanel {
    JLabel formatLabel = new JLabel("Digits/Format");
    JLabel unsigned = new JLabel("Unsigned");

    JTextField formatTextField = new JTextField(6);
    JCheckBox unsignedCheckBox = new JCheckBox("");
    /**
     * A null entry is added together with every ZonedDecimalCharset value. The renderer set in the
     * constructor labels it Default.
     */
    JComboBox charsetCombo = new JComboBox<>((Object[])ArrayUtils.addObjectAndArray(null,ZonedDecimalCharset.values()));

    ZonedDecimalEncodingOption zonedDecimalEncodingOption;

    /**
     * Field initializers run before this body, so init() can add the controls that are already
     * built.
     */
    public ZonedDecimalEncodingOptionPanel() {
        init();
        charsetCombo.setRenderer(new DefaultValueListCellRenderer("Default"));
    }

    public void initParent() {
        universalFieldsFormatUI.addModificationListener(formatTextField);
        universalFieldsFormatUI.addModificationListener(unsignedCheckBox);
        universalFieldsFormatUI.addModificationListener(charsetCombo);
    }

    public void setEncodingOptionOnlyDefaults(EncodingOption encodingOption) {
        formatLabel.setVisible(false);
        formatTextField.setVisible(false);
        unsignedCheckBox.setVisible(false);
        unsigned.setVisible(false);
        // The new model has no null entry, so in defaults mode a real charset must be chosen.
        charsetCombo.setModel(new DefaultComboBoxModel(ZonedDecimalCharset.values()));
        setEncodingOption(encodingOption);
    }

    public void setEncodingOption(EncodingOption encodingOption) {
        zonedDecimalEncodingOption = (ZonedDecimalEncodingOption)encodingOption;
        charsetCombo.setSelectedItem(zonedDecimalEncodingOption.getZonedDecimalCharset());
        formatTextField.setText(zonedDecimalEncodingOption.getDecimalFormat());
        unsignedCheckBox.setSelected(zonedDecimalEncodingOption.isUnsigned());
    }

    public void updateEncodingOption() {
        if (zonedDecimalEncodingOption != null) {
            // If the null Default entry is selected, a null charset is stored.
            zonedDecimalEncodingOption.setZonedDecimalCharset((ZonedDecimalCharset)charsetCombo.getSelectedItem());
            zonedDecimalEncodingOption.setDecimalFormat(formatTextField.getText().trim());
            zonedDecimalEncodingOption.setUnsigned(unsignedCheckBox.isSelected());
        }
    }

    protected void init() {
        // Components sit only at column indices 1 and 3 and row indices 1, 3 and 5, so the entries
        // sized 12 and 10 stay empty as margins and gaps.
        double[][] tableLayoutInfo = {
                {12, TableLayout.PREFERRED , 10, TableLayout.PREFERRED,  12},
                {12, TableLayout.PREFERRED , 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
        };
        setLayout(new TableLayout(tableLayoutInfo));

        add(new JLabel("Charset"), "1,1");
        add(charsetCombo, "3,1");

        add(formatLabel, "1,3");
        add(formatTextField, "3,3");

        add(unsigned, "1,5");
        add(unsignedCheckBox, "3,5");

    }

    /**
     * Always returns true. When no option has been set, the copy is skipped and nothing is saved.
     */
    public boolean save() {
        updateEncodingOption();
        return true;
    }

    public String getDisplayName() {
        return "Zoned Decimal Encoding";
    }
}
