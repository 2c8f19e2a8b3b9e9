/*
 * Rule panel that edits only the minimum and maximum occurrence counts of a section field through
 * two editable combos. setDataField0 shows the counts as text. updateDataField0 parses the combo
 * text back into the field returned by getField through DataFieldSection's text and int helpers.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.ui.NormalizedSectionRulesPanel;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class SystemGroupPanel extends RulePanel {
	JComboBox minOccursTextField = new JComboBox(new String[] {"0", "1"});

	JComboBox maxOccursTextField = new JComboBox(new String[] {"1", "Unbounded"});

	/**
	 * A failure while building the UI is logged at debug level, and the panel keeps whatever had
	 * been added before the failure.
	 */
	public SystemGroupPanel() {
		try {
			setOpaque(false);
			initUI();
		} catch (Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
	}

	protected void initUI() throws Exception {

		minOccursTextField.setEditable(true);
		maxOccursTextField.setEditable(true);

		setTableLayout();

		add(new JLabel("Min Occurs"), "1, 1");
		add(minOccursTextField, "3, 1, l, c");

		add(new JLabel("Max Occurs"), "1, 3");
		add(maxOccursTextField, "3, 3 , l, c");

		setPreferredSize(new Dimension(165, 120));
	}

	protected void setTableLayout() {
		// The trailing FILL column takes extra width, so the left-aligned combos keep their
		// preferred size.
		double pluginSecCols[] = { 12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.FILL, 12.0 };
		double pluginSecRows[] = { 4.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 0.0 };
		double[][] size = { pluginSecCols, pluginSecRows };
		setLayout(new TableLayout(size));
	}

	public void setDataField0(DataField fldset) {
		// The field must be a DataFieldSection, or the cast throws ClassCastException.
		DataFieldSection sec = (DataFieldSection) fldset;
		minOccursTextField.setSelectedItem(DataFieldSection.getOccursText(sec.getMinOccurs()));
		maxOccursTextField.setSelectedItem(DataFieldSection.getOccursText(sec.getMaxOccurs()));
	}

	public DataField updateDataField0() {
		// Writes into the same object that getField returns and returns that object, so the
		// changes apply in place.
		DataField dataField = getField();
		updateFieldRule((DataFieldSection) dataField);
		return dataField;
	}

	public void updateFieldRule(DataFieldSection section) {
		// Max occurs passes UNBOUNDED where min occurs passes 0, the same as the other occurrence
		// panels.
		section.setMinOccurs(DataFieldSection.getOccursInt(NormalizedSectionRulesPanel.getComboText(minOccursTextField), 0));
		section.setMaxOccurs(DataFieldSection.getOccursInt(NormalizedSectionRulesPanel.getComboText(maxOccursTextField), DataFieldSection.UNBOUNDED));
	}

	public void disableAll() {
		minOccursTextField.setEnabled(false);
		maxOccursTextField.setEnabled(false);
	}

}
