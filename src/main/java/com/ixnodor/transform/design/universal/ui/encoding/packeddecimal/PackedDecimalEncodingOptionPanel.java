/*
 * Edits the digits/format string and the unsigned flag of a packed decimal encoding.
 * setEncodingOption fills the two controls from an option object, save trims the text and writes
 * both values back to that same object, and initParent reports edits in either control to the
 * format editor.
 */
package com.ixnodor.transform.design.universal.ui.encoding.packeddecimal;

import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.packeddecimal.PackedDecimalEncodingOption;
import com.ixnodor.transform.design.universal.ui.encoding.EncodingOptionPanel;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PackedDecimalEncodingOptionPanel extends EncodingOptionPanel {

	JLabel formatLabel = new JLabel("Digits/Format");
	JTextField formatTextField = new JTextField(6);
	JCheckBox unsignedCheckBox = new JCheckBox(""); 
	PackedDecimalEncodingOption packedDecimalEncodingOption;

	public PackedDecimalEncodingOptionPanel() {
		super();
		init();
	}

	@Override
	public void initParent() {
		universalFieldsFormatUI.addModificationListener(formatTextField);
		universalFieldsFormatUI.addModificationListener(unsignedCheckBox);
	}


	/**
	 * The option must be a PackedDecimalEncodingOption or this cast fails.
	 */
	public void setEncodingOption(EncodingOption encodingOption) {
		this.packedDecimalEncodingOption = (PackedDecimalEncodingOption) encodingOption;
		formatTextField.setText(packedDecimalEncodingOption.getDecimalFormat());
		unsignedCheckBox.setSelected(packedDecimalEncodingOption.isUnsigned());
	}

	/**
	 * Does nothing until an option has been loaded. Surrounding spaces in the format text are
	 * dropped, so " 7 " is stored as "7".
	 */
	public void updateEncodingOption() {
		if (packedDecimalEncodingOption != null) {
			packedDecimalEncodingOption.setDecimalFormat(formatTextField.getText().trim());
			packedDecimalEncodingOption.setUnsigned(unsignedCheckBox.isSelected());
		}
	}

	protected void init() {
		double f[][] = {
				{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
				{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}

		};
		// Same two-by-two grid as the binary panel: the format label and field on the first row,
		// unsigned on the second.
		setLayout(new TableLayout(f));
		add(formatLabel, "1,1");
		add(formatTextField, "3,1");
		add(new JLabel("Unsigned"), "1,3");
		add(unsignedCheckBox, "3,3");

	}

	public boolean save() {
		this.updateEncodingOption();
		return true;
	}
}
