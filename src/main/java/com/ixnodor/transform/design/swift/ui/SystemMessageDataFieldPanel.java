/*
 * Adds an Optional check box in row 5 to the shared system-message field panel. The box is loaded
 * from the field's nullable flag and written back as its optional flag.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

class SystemMessageDataFieldPanel extends AsbtractSystemMessageFieldPanel {
	JLabel labelOptional = new JLabel("Optional");
	protected JCheckBox jOptionalCheckBox = new JCheckBox();

	public SystemMessageDataFieldPanel() {
		setOpaque(false);
		add(labelOptional, "1,5");
		add(jOptionalCheckBox, "3,5");
		// Removes the inherited tag field and adds it again at cell 3,1 of the inherited layout.
		remove(tagTextField);
		add(tagTextField, "3,1");
	}

	@Override
	public void setDataField0(DataField fldset) {
		super.setDataField0(fldset);
		SystemMessageTaggedField taggedField = (SystemMessageTaggedField) fldset;
		// A null field clears the box instead of failing.
		if (taggedField != null) {
			jOptionalCheckBox.setSelected(taggedField.isNullable());
		} else {
			jOptionalCheckBox.setSelected(false);
		}
	}

	@Override
	public DataField updateDataField0() {
		// The parent updates first, and then the optional flag is set on the same field object.
		super.updateDataField0();
		DataField dataField = getField();
		dataField.setOptional(jOptionalCheckBox.isSelected());
		return dataField;
	}

	public void disableAll() {
		jOptionalCheckBox.setEnabled(false);
	}

}
