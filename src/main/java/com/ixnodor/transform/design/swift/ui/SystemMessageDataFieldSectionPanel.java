/*
 * Adds editable min and max occurrence combos on row 5 of the shared system-message field panel
 * for tagged sections. The combos are loaded from the field's counts as text and parsed back into
 * the section on update.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.design.ui.NormalizedSectionRulesPanel;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class SystemMessageDataFieldSectionPanel extends AsbtractSystemMessageFieldPanel {
	JComboBox minOccursTextField = new JComboBox(new String[] {"0", "1"});
	JComboBox maxOccursTextField = new JComboBox(new String[] {"1", "Unbounded"});

	public SystemMessageDataFieldSectionPanel() {
		setOpaque(false);
		minOccursTextField.setEditable(true);
		maxOccursTextField.setEditable(true);
		add(new JLabel("Min Occurs"), "1, 5");
		add(minOccursTextField, "3, 5, l, c");
		add(new JLabel("Max Occurs"), "5, 5");
		add(maxOccursTextField, "7, 5 , l, c");
	}

	@Override
	public void setDataField0(DataField fldset) {
		super.setDataField0(fldset);
		// Counts are shown through getOccursText, and because the combos are editable, a value
		// outside the listed items is still shown.
		minOccursTextField.setSelectedItem(DataFieldSection.getOccursText(fldset.getMinOccurs()));
		maxOccursTextField.setSelectedItem(DataFieldSection.getOccursText(fldset.getMaxOccurs()));
	}

	@Override
	public DataField updateDataField0() {
		// The parent updates first, then the occurrence counts are parsed from the combo text,
		// which may be typed.
		super.updateDataField0();
		// getField must hold a SystemMessageTaggedSection here, or the cast throws
		// ClassCastException.
		SystemMessageTaggedSection systemSubset = (SystemMessageTaggedSection) getField();
		systemSubset.setMinOccurs(DataFieldSection.getOccursInt(NormalizedSectionRulesPanel.getComboText(minOccursTextField), 0));
		systemSubset.setMaxOccurs(DataFieldSection.getOccursInt(NormalizedSectionRulesPanel.getComboText(maxOccursTextField), DataFieldSection.UNBOUNDED));
		return systemSubset;
	}

	public void disableAll() {
		minOccursTextField.setEnabled(false);
		maxOccursTextField.setEnabled(false);
	}

}
