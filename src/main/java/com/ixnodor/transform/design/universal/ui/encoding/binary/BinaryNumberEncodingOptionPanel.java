/*
 * Edits the byte order and signedness of a binary-encoded number. setBinaryEncodingOption loads an
 * option into the combo box and check box, and save copies the controls back into that same option
 * object through updateBinaryEncodingOption. The caller supplies the endian choices, and the
 * format-level flag changes how the selected index maps to the stored endian value.
 */
package com.ixnodor.transform.design.universal.ui.encoding.binary;

import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryNumberEncodingOption;
import com.ixnodor.transform.design.universal.ui.encoding.EncodingOptionPanel;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class BinaryNumberEncodingOptionPanel extends EncodingOptionPanel {

	/**
	 * init replaces this with a model built from the caller's endian options before the
	 * constructor returns.
	 */
	DefaultComboBoxModel binaryEncodingOptionsComboBoxModel = new DefaultComboBoxModel(BinaryNumberEncodingOption.getEndianStrings());
	JComboBox binaryEncodingOptionsComboBox = new JComboBox();
	JLabel binaryEncodingOptionsLabel = new JLabel("Endianess");
	boolean formatLevelOption;
	BinaryNumberEncodingOption binaryEncodingOption;
    private JCheckBox unsignedCheckBox = new JCheckBox();
    private JLabel unsignedLabel = new JLabel("Unsigned");
	
	
	public BinaryNumberEncodingOptionPanel(String[] endianOptions, boolean formatLevelOption) {
		super();
		init(endianOptions);
		setHelpId("Default Settings for Binary Encoded Fields");
		this.formatLevelOption = formatLevelOption;
	}
	

	/**
	 * Must be called before save, or the edits are not kept. When showSign is false, both the
	 * unsigned label and its check box are hidden.
	 */
	public void setBinaryEncodingOption(EncodingOption encodingOption, boolean showSign) {
		this.binaryEncodingOption = (BinaryNumberEncodingOption) encodingOption;
		binaryEncodingOptionsComboBox.setSelectedItem(BinaryNumberEncodingOption.toEncodingStr(binaryEncodingOption.getEndian()));
        unsignedCheckBox.setSelected(binaryEncodingOption.isUnsigned());
        unsignedCheckBox.setVisible(showSign);
        unsignedLabel.setVisible(showSign);
	}

	/**
	 * The combo index becomes the endian code, shifted up by one at format level: index 0 stores 0
	 * for a field but 1 for a format default. If no option has been loaded, nothing is written.
	 */
	public void updateBinaryEncodingOption() {
		int endian = binaryEncodingOptionsComboBox.getSelectedIndex();
		if (formatLevelOption) {
			endian++;
		}
		if (binaryEncodingOption != null) {
			binaryEncodingOption.setEndian(endian);
	        binaryEncodingOption.setUnsigned(unsignedCheckBox.isSelected());
		}
	}

	public String getDisplayName() {
		return "Binary Encoding";
	}


	/**
	 * Two-by-two grid with margins of 12 and a gap of 10 on each axis: endianness on the first
	 * row, unsigned on the second.
	 */
	protected void init(String[] endianOptions) {
		double f[][] = {
				{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
				{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
		};
		binaryEncodingOptionsComboBoxModel = new DefaultComboBoxModel(endianOptions);
		binaryEncodingOptionsComboBox.setModel(binaryEncodingOptionsComboBoxModel);
		setLayout(new TableLayout(f));        
		add(binaryEncodingOptionsLabel, "1,1");
		add(binaryEncodingOptionsComboBox, "3,1");
	    add(unsignedLabel, "1,3");
	    add(unsignedCheckBox, "3,3");
	}

	public boolean save() {
		updateBinaryEncodingOption();
		return true;
	}

	@Override
	public void initParent() {
		super.initParent();
		// Needs universalFieldsFormatUI to be set, which holds when this runs from
		// setUniversalFieldsFormatUI.
		universalFieldsFormatUI.addModificationListener(binaryEncodingOptionsComboBox);
		universalFieldsFormatUI.addModificationListener(unsignedCheckBox);
	}
}
