/*
 * Swing panel that adds a trim-option combo box under the justification, padding and terminator
 * controls it inherits. setValues fills the controls from an ASCIIEncodingStringOption. update
 * writes the chosen trim option back into that option. initParent registers the combo with
 * universalFieldsFormatUI's modification listeners.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingStringOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;
import com.ixnodor.transform.design.universal.encoding.text.TrimOption;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * UI for string EncodingOption.
 */
public class ASCIIEncodingStringOptionsPanel extends ASCIIEncodingPaddingOptionsPanel {
    DefaultComboBoxModel trimOptionsComboBoxModel;
    JComboBox trimOptionsComboBox;
    JLabel trimLabel;

    public ASCIIEncodingStringOptionsPanel(TrimOption[] trimOptions,
                                           JustificationOption[] justificationOptions,
                                           PaddingOption[] paddingOptions,
                                           String[] fieldTerminatorOptions) {
        super(justificationOptions, paddingOptions, fieldTerminatorOptions);
        // trimOptionsComboBox is created only in init(), so this line depends on init() having run
        // during the super constructor. Giving these fields initializers would reset them after
        // super() returns.
        trimOptionsComboBoxModel = new DefaultComboBoxModel<>(trimOptions);
        trimOptionsComboBox.setModel(trimOptionsComboBoxModel);
    }

    @Override
    protected void init() {
        super.init();
        trimLabel = new JLabel("Trim");
        trimOptionsComboBox = new JComboBox<>();

        // The label goes in column 1 and the combo in column 3, both on row 7 of the inherited
        // layout.
        add(trimLabel, "1,7");
        add(trimOptionsComboBox, "3,7");
    }

    @Override
    public void initParent() {
        super.initParent();
        universalFieldsFormatUI.addModificationListener(trimOptionsComboBox);
    }

    @Override
    public void setValues(UniversalDataField fld, EncodingOption fieldOption, boolean formatLevelOption) {
        super.setValues(fld, fieldOption, formatLevelOption);
        // Because of this cast, fieldOption must be an ASCIIEncodingStringOption, or a
        // ClassCastException is thrown.
        TrimOption trimOption = ((ASCIIEncodingStringOption) fieldOption).getTrimOption();
        trimOptionsComboBox.setSelectedItem(trimOption);
    }

    @Override
    public void update() {
        super.update();
        TrimOption trimOption = (TrimOption) trimOptionsComboBox.getSelectedItem();

        // If the inherited asciiEncodingOption is null, the selected trim option is not stored
        // anywhere.
        if (asciiEncodingOption != null) {
            ((ASCIIEncodingStringOption) asciiEncodingOption).setTrimOption(trimOption);
        }
    }
}
