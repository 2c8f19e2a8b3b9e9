/*
 * Adds a combo box for the binary field's format choice to the text encoding options panel.
 * setValues selects the option's format after loading the inherited values, and update stores the
 * chosen format into the same option object after the inherited update.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBinaryOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ASCIIEncodingBinaryOptionsPanel extends ASCIIEncodingOptionPanel {

	/**
	 * These fields have no initializers, because an initializer would run after super() and
	 * overwrite anything init assigned during superclass construction.
	 */
	JPanel panel;
	JRadioButton hexRadioButton;
	JRadioButton base64RadioButton;
	ASCIIEncodingBinaryOption.BinaryEnumObject[] formats;
	DefaultComboBoxModel formatsComboBoxModel;
	JComboBox formatsComboBox;

	public ASCIIEncodingBinaryOptionsPanel(JustificationOption[] justificationOptions, String[] fieldTerminatorOptions, ASCIIEncodingBinaryOption.BinaryEnumObject[] formats) {
		super(justificationOptions, fieldTerminatorOptions);
		formatsComboBoxModel = new DefaultComboBoxModel(formats);
		// formatsComboBox exists only after init has run, so this line depends on init having been
		// called before it.
		formatsComboBox.setModel(formatsComboBoxModel);
	}


	protected void init() {
		super.init();
		formatsComboBox = new JComboBox();
		// Placed on row 5 of the inherited layout, with the label in column 1 and the control in
		// column 3.
		add(new JLabel("Formats"), "1,5");
		add(formatsComboBox, "3,5");
	}

	public void setValues(UniversalDataField fld, EncodingOption fieldOption, boolean formatLevelOption) {
		super.setValues(fld, fieldOption, formatLevelOption);
		ASCIIEncodingBinaryOption binaryFieldOption = (ASCIIEncodingBinaryOption) fieldOption;
		formatsComboBox.setSelectedItem(binaryFieldOption.getFormat());
	}

	public void update() {
		super.update();
		// asciiEncodingOption is the inherited option and must be an ASCIIEncodingBinaryOption, or
		// this cast fails.
		ASCIIEncodingBinaryOption binaryFieldOption = (ASCIIEncodingBinaryOption) asciiEncodingOption;
		binaryFieldOption.setFormat((ASCIIEncodingBinaryOption.BinaryEnumObject) formatsComboBox.getSelectedItem());
	}
}
