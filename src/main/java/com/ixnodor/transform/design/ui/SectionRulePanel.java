/*
 * Edits the Optional and Repeating flags of a DataFieldSection with two labelled check boxes. The
 * values are loaded from the section by setDataField0 and written back to it by updateDataField0.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class SectionRulePanel extends RulePanel {
	protected JCheckBox jRepeatingCheckBox = new JCheckBox();
	protected JCheckBox jOptionalCheckBox = new JCheckBox();
	JLabel jOptionalLabel = new JLabel("Optional");
	JLabel jRepeatingLabel = new JLabel("Repeating");
	protected DataFieldSection fld;

	/**
	 * Layout errors are logged at debug level and not rethrown, so construction always completes.
	 */
	public SectionRulePanel() {
		try {
			initUI();
			jRepeatingCheckBox.setOpaque(false);
			jOptionalCheckBox.setOpaque(false);
		} catch(Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
	}
	/**
	 * Seven columns and five rows, with 12-pixel margins and 10-pixel gaps; labels go in column 1
	 * and check boxes in column 3, on rows 1 and 3.
	 */
	protected void setTableLayout(){
		double[][] tableLayoutInfo = {	   //Columns
				{12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.FILL, 12.0},   
				//Rows               
				{12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 12.0}};   
		setLayout(new TableLayout(tableLayoutInfo));
	}
	protected void initUI() throws Exception{
		setTableLayout();
		this.add(jOptionalLabel, "1, 1");
		this.add(jOptionalCheckBox, "3, 1");
		this.add(jRepeatingLabel, "1, 3");
		this.add(jRepeatingCheckBox, "3, 3");
		setPreferredSize(new Dimension(165, 120));
	}

	/**
	 * The cast means any non-section field fails with a ClassCastException. A null field disables
	 * and clears both check boxes.
	 */
	public void setDataField0(DataField fldset) {
		fld = (DataFieldSection) fldset;
		if (fld == null) {
			jRepeatingCheckBox.setEnabled(false);
			jOptionalCheckBox.setEnabled(false);
			jRepeatingCheckBox.setSelected(false);
			jOptionalCheckBox.setSelected(false);
			return;
		}
		jRepeatingCheckBox.setEnabled(true);
		jOptionalCheckBox.setEnabled(true);
		if(fld != null) {
			jRepeatingCheckBox.setSelected(fld.isRepeating());
			jOptionalCheckBox.setSelected(fld.isOptional());
		}
	}
	
	public DataField updateDataField0() {
		updateFieldRule();
		return fld;
	}
	
	/**
	 * Does nothing when no section is loaded; otherwise copies both check box states onto the
	 * section.
	 */
	public void updateFieldRule() {
		if(fld == null)
			return;
		fld.setRepeating(jRepeatingCheckBox.isSelected());
		fld.setOptional(jOptionalCheckBox.isSelected());
	}
}
