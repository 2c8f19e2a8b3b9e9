/*
 * Read-only view of a tagged data field: the optional flag, length and tag are shown in disabled
 * controls, and updateDataField0 returns the field unchanged. The text fields are created in
 * initUI, which the constructor does not call, so initUI must run before setDataField0 reads them.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.swift.TaggedDataField;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

class TaggedDataFieldPanel extends RulePanel {
	protected DataField fld;
	
	
	JTextField lengthTextField;
	JTextField tagTextField;
	
	JLabel tagLabel = new JLabel("Tag");
	JLabel lengthLabel = new JLabel("Length");
	JLabel labelOptional = new JLabel("Optional");
	
	protected JCheckBox jOptionalCheckBox = new JCheckBox();

	TaggedDataFieldPanel() {
		setPreferredSize(new Dimension(200, 125));
	}

	void initUI() {
		setLayout(null);
		
		lengthTextField = new JTextField(10);
		lengthTextField.setEnabled(false);
		
		tagTextField = new JTextField(10);
		tagTextField.setEnabled(false);
		
		double pluginSecCols[] = { 12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 12.0 };
		// Three label and control rows, for Optional, Length and Tag, sit between 12-pixel
		// margins.
		double pluginSecRows[] = { 12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0,
				TableLayout.PREFERRED, 12.0
		};

		double[][] size = { pluginSecCols, pluginSecRows };
		setLayout(new TableLayout(size));

		add(labelOptional, "1,1");
		add(jOptionalCheckBox, "3,1");
		
		add(lengthLabel, "1,3");
		add(lengthTextField, "3,3");
		
		add(tagLabel, "1,5");
		add(tagTextField, "3,5");
		
		setPreferredSize(new Dimension(200, 125));
		setVisible(true);
	}

	public void setDataField0(DataField fldset) {
		if(fldset!=null)
		{
	 		// The field is kept so that updateDataField0 can return it, and it must be a
	 		// TaggedDataField or the casts below throw ClassCastException.
	 		this.fld=fldset;
			jOptionalCheckBox.setSelected(fld.isNullable());
			jOptionalCheckBox.setEnabled(false);
			tagTextField.setEnabled(false);
			lengthTextField.setEnabled(false);
			tagTextField.setText(((TaggedDataField)this.fld).getTag());
			int length = ((TaggedDataField)this.fld).getLength();
			// A length of -1 is shown as an empty box; for example, a length of 35 shows "35".
			if(length!=-1)
			lengthTextField.setText(String.valueOf(length));
			else
			lengthTextField.setText("");
		}
		else
			{
				// With a null field only the check box is reset, and the tag, the length and the
				// stored field keep their previous values.
				jOptionalCheckBox.setSelected(false);
			}
	}

	public DataField updateDataField0()
	{
		// No control is editable, so the stored field is returned as loaded, or null if none has
		// been set.
		return fld; 
	}
}
