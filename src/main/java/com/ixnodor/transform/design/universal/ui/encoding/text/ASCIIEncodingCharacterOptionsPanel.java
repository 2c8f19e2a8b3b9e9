/*
 * Character text options panel that adds a trim-option combo box to the padding options panel. The
 * caller supplies the trim choices, setValues selects the option's current trim setting, update
 * writes the selection back, and initParent reports combo changes to the format editor.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingCharacterOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;
import com.ixnodor.transform.design.universal.encoding.text.TrimOption;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ASCIIEncodingCharacterOptionsPanel extends ASCIIEncodingPaddingOptionsPanel {

	/**
	 * No initializers, so components created by init during superclass construction stay set.
	 */
	DefaultComboBoxModel trimOptionsComboBoxModel;
	JComboBox trimOptionsComboBox;
	JLabel trimLabel;

	public ASCIIEncodingCharacterOptionsPanel(TrimOption[] trimOptions, JustificationOption[] justificationOptions, PaddingOption[] paddingOptions, String[] fieldTerminatorOptions) {
		super(justificationOptions, paddingOptions, fieldTerminatorOptions);
		trimOptionsComboBoxModel = new DefaultComboBoxModel(trimOptions);
		// Depends on init having already created trimOptionsComboBox.
		trimOptionsComboBox.setModel(trimOptionsComboBoxModel);
	}

	protected void init() {
		super.init();
		trimLabel = new JLabel("Trim");
		trimOptionsComboBox = new JComboBox();
		// Placed on row 7, with the label in column 1 and the combo in column 3.
		add(trimLabel, "1,7");
		add(trimOptionsComboBox, "3,7");
	}

	@Override
	public void initParent() {
		super.initParent();
		universalFieldsFormatUI.addModificationListener(trimOptionsComboBox);
	}

	public void setValues(UniversalDataField fld, EncodingOption fieldOption, boolean formatLevelOption) {
		super.setValues(fld, fieldOption, formatLevelOption);
		TrimOption trimOption = ((ASCIIEncodingCharacterOption) fieldOption).getTrimOption();
		// A trim setting missing from the supplied choices leaves the selection unchanged, since
		// this combo is not editable.
		trimOptionsComboBox.setSelectedItem(trimOption);
	}
	
	public void update() {
		super.update();
		TrimOption trimOption = (TrimOption) trimOptionsComboBox.getSelectedItem();
		((ASCIIEncodingCharacterOption) asciiEncodingOption).setTrimOption(trimOption);
	}

}
