/*
 * Shows one editable delimiter combo that can read and write the header, data or trailer delimiter
 * of an ASCIIFixedFieldsFormat. Each set method remembers the format and selects its current
 * delimiter, and the matching update method writes the combo's text back. An update call therefore
 * needs a prior set call, or the stored format is null. Empty text is written as null.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.design.asciifixed.ASCIIFixedFieldsFormat;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class DelimiterPanel extends JPanel{
	DefaultComboBoxModel delimiterOptionsComboBoxModel;
	JComboBoxExt delimiterOptionsComboBox = new JComboBoxExt();
	JLabel delimiterOptionsLabel = new JLabel("Delimiter");
	ASCIIFixedFieldsFormat asciiFixedFieldsFormat;

	public DelimiterPanel(String[] delimiterOptions){
		init(delimiterOptions);
	}

	protected void init(String[] delimiterOptions){
		double[][] tableLayoutInfo = {{12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12},{4,TableLayout.PREFERRED,4}};
		setLayout(new TableLayout(tableLayoutInfo));
		add(delimiterOptionsLabel, "1,1");
		add(delimiterOptionsComboBox, "3,1");
		delimiterOptionsComboBoxModel = new DefaultComboBoxModel(delimiterOptions);
		delimiterOptionsComboBox.setModel(delimiterOptionsComboBoxModel);
		// Editable so a delimiter that is not in the list can be typed in.
		delimiterOptionsComboBox.setEditable(true);
		
	}
	
	
	/**
	 * The same panel instance can serve any section; which delimiter gets written depends only on
	 * which update method is called.
	 */
	public void setHeaderDelimiter(ASCIIFixedFieldsFormat asciiFixedFieldsFormat){
		this.asciiFixedFieldsFormat = asciiFixedFieldsFormat;
		delimiterOptionsComboBox.setSelectedItem(asciiFixedFieldsFormat.getHeaderDelimiter());
	}

	public void setBodyDelimiter(ASCIIFixedFieldsFormat asciiFixedFieldsFormat){
		this.asciiFixedFieldsFormat = asciiFixedFieldsFormat;
		delimiterOptionsComboBox.setSelectedItem(asciiFixedFieldsFormat.getDataDelimiter());
	}
	
	public void setTrailerDelimiter(ASCIIFixedFieldsFormat asciiFixedFieldsFormat){
		this.asciiFixedFieldsFormat = asciiFixedFieldsFormat;
		delimiterOptionsComboBox.setSelectedItem(asciiFixedFieldsFormat.getTrailerDelimiter());
	}

	public void updateHeaderDelimiter(){
		asciiFixedFieldsFormat.setHeaderDelimiter(getDelimiter());
	}
	
	public void updateBodyDelimiter(){
		asciiFixedFieldsFormat.setDataDelimiter(getDelimiter());
	}
	
	public void updateTrailerDelimiter(){
		asciiFixedFieldsFormat.setTrailerDelimiter(getDelimiter());
	}

	public void setReadOnly(boolean readOnly){
		delimiterOptionsComboBox.setEnabled(!readOnly);
	}

	/**
	 * Maps both null and empty combo text to null, so clearing the combo stores no delimiter
	 * rather than an empty string.
	 */
	private String getDelimiter(){
		String delimiter = delimiterOptionsComboBox.getSelectedText();
		if(delimiter!= null && delimiter.length()>0)
			return delimiter;
		else
			return null;
	}
}
