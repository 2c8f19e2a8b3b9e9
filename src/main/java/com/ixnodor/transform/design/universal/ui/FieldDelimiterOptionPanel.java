/*
 * Edits a field's delimiter, quote and release characters, quote option and exclude flag, plus an
 * optional minimum and maximum length. setFieldDelimiterOption installs the option lists and loads
 * the current values, and updateFieldDelimiterOption writes the controls back into the same
 * FieldDelimiterOption and FieldTypeOption. Lengths use -1 for "not set", shown as an empty text
 * field.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.universal.FieldDelimiterOption;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.encoding.text.QuoteOption;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.JIntegerTextField;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FieldDelimiterOptionPanel extends JPanel {

	JLabel delimiterLabel = new JLabel("Delimiter");

	JLabel quoteLabel = new JLabel("Quote/Release");

	JComboBoxExt quoteOptionComboBox = new JComboBoxExt();

	JComboBoxExt delimiterOptionsComboBox = new JComboBoxExt();

	JComboBoxExt quoteComboBox = new JComboBoxExt();

	JComboBoxExt releaseComboBox = new JComboBoxExt();
	
	JLabel minMaxLengthLabel = new JLabel("Min/Max Length");
	
	JIntegerTextField minLengthTextField = new JIntegerTextField();
	
	JIntegerTextField maxLengthTextField = new JIntegerTextField();
	
	JCheckBox excludeDelimiterCheckBox = new JCheckBox("Exclude Delimiter");

	FieldDelimiterOption fieldDelimiterOption;
	
	FieldTypeOption fieldTypeOption;
	
	private UniversalFieldsFormatUI universalFieldsFormatUI;
	
	/**
	 * Decides only whether the length label and fields are placed in the layout; they are still
	 * registered and still read on update.
	 */
	private boolean showMinMaxLength;

	public FieldDelimiterOptionPanel(UniversalFieldsFormatUI universalFieldsFormatUI, boolean showMinMaxLength) {
		setOpaque(false);
		excludeDelimiterCheckBox.setOpaque(false);
		this.universalFieldsFormatUI = universalFieldsFormatUI;
		this.showMinMaxLength = showMinMaxLength;
		init();
	}

	protected void init() {
		// Controls sit in columns 1, 3, 5 and 7 with gap columns between. The delimiter combo
		// spans columns 3 to 5, under both the quote and release combos.
		double[][] tableLayoutInfo = new double[][] { {0.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 0.0},
				{0.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED} };

		this.setLayout(new TableLayout(tableLayoutInfo));

		this.add(delimiterLabel, "1,1");
		this.add(delimiterOptionsComboBox, "3,1,5,1");
		this.add(excludeDelimiterCheckBox, "7,1");

		this.add(quoteLabel, "1,3");
		this.add(quoteComboBox, "3,3");
		this.add(releaseComboBox, "5,3");
		this.add(quoteOptionComboBox, "7,3");
		
		if (showMinMaxLength) {
		    this.add(minMaxLengthLabel, "1,7");
			minLengthTextField.setColumns(5);
			maxLengthTextField.setColumns(5);
		    this.add(minLengthTextField, "3,7");
		    this.add(maxLengthTextField, "5,7");
		}

		// The quote option list is fixed here once; setFieldDelimiterOption only selects from it.
		quoteOptionComboBox.setModel(new DefaultComboBoxModel(QuoteOption
				.values()));

		delimiterOptionsComboBox.setEditable(true);
		quoteComboBox.setEditable(true);
		releaseComboBox.setEditable(true);
		quoteComboBox.setMaximumWidth(75);
		releaseComboBox.setMaximumWidth(75);

		// Without a UI owner none of the controls report modifications.
		if(universalFieldsFormatUI != null) {
			universalFieldsFormatUI.addModificationListener(quoteOptionComboBox);
			universalFieldsFormatUI.addModificationListener(delimiterOptionsComboBox);
			universalFieldsFormatUI.addModificationListener(quoteComboBox);
			universalFieldsFormatUI.addModificationListener(releaseComboBox);
			universalFieldsFormatUI.addModificationListener(minLengthTextField);
			universalFieldsFormatUI.addModificationListener(maxLengthTextField);
			universalFieldsFormatUI.addModificationListener(excludeDelimiterCheckBox);
		}

	}

	/**
	 * Needs setFieldDelimiterOption first; the text values are read from each combo's selected
	 * text, so typed entries not in the list are kept.
	 */
	public void updateFieldDelimiterOption() {
		fieldDelimiterOption.setDelimiter(delimiterOptionsComboBox
				.getSelectedText());
		fieldDelimiterOption.setExcludeDelimiter(excludeDelimiterCheckBox
				.isSelected());
		fieldDelimiterOption.setQuoteChar(quoteComboBox
				.getSelectedText());
		fieldDelimiterOption.setReleaseChar(releaseComboBox
				.getSelectedText());
		fieldDelimiterOption
				.setQuoteOption((QuoteOption) quoteOptionComboBox
						.getSelectedItem());
		// Lengths are written only when a FieldTypeOption was supplied; the trimmed text must
		// parse as an int, and an empty field stores -1.
		if (fieldTypeOption != null) {
			String minLengthValue = minLengthTextField.getText().trim();
			String maxLengthValue = maxLengthTextField.getText().trim();
			if (!minLengthValue.equals("")) {
				fieldTypeOption.setMinLength(Integer.parseInt(minLengthValue));
			} else {
				fieldTypeOption.setMinLength(-1);
			}
			
			if (!maxLengthValue.equals("")) {
				fieldTypeOption.setMaxLength(Integer.parseInt(maxLengthValue));
			} else {
				fieldTypeOption.setMaxLength(-1);
			}
		}
	}

	/**
	 * Combo models are replaced before selecting, so each selection is made in the newly supplied
	 * lists.
	 */
	public void setFieldDelimiterOption(FieldTypeOption fieldTypeOption, FieldDelimiterOption fieldDelimiterOption, 
			String[] delimiterOptions, String[] quoteOptions, String[] releaseOptions) {
	
		this.fieldTypeOption = fieldTypeOption;
		this.fieldDelimiterOption = fieldDelimiterOption;
		DefaultComboBoxModel delimiterOptionsComboBoxModel = new DefaultComboBoxModel(delimiterOptions);
		delimiterOptionsComboBox.setModel(delimiterOptionsComboBoxModel);
		
		DefaultComboBoxModel quoteOptionsComboBoxModel = new DefaultComboBoxModel(quoteOptions);
		quoteComboBox.setModel(quoteOptionsComboBoxModel);
		
		DefaultComboBoxModel releaseOptionsComboBoxModel = new DefaultComboBoxModel(releaseOptions);
		releaseComboBox.setModel(releaseOptionsComboBoxModel);
		
		String delimiter = "";
		delimiter = fieldDelimiterOption.getDelimiter();
		
		delimiterOptionsComboBox.setSelectedItem(delimiter);
		excludeDelimiterCheckBox.setSelected(fieldDelimiterOption
				.isExcludeDelimiter());
		quoteComboBox.setSelectedItem(fieldDelimiterOption.getQuoteChar());
		quoteOptionComboBox.setSelectedItem(fieldDelimiterOption
				.getQuoteOption());
		releaseComboBox.setSelectedItem(fieldDelimiterOption.getReleaseChar());
		
		
		String minLengthStr = "";
		String maxLengthStr = "";
		// A negative length shows as empty text, so -1 gives "" and 0 gives "0". Without a
		// FieldTypeOption the text fields keep whatever they held before.
		if (fieldTypeOption != null) {
			int minLength = fieldTypeOption.getMinLength();
			int maxLength = fieldTypeOption.getMaxLength();
			if (minLength >= 0) {
			    minLengthStr = String.valueOf(minLength);
			}
			if (maxLength >= 0) {
			    maxLengthStr = String.valueOf(maxLength);			
			}
			maxLengthTextField.setText(maxLengthStr);
			minLengthTextField.setText(minLengthStr);		
		}
		
	}
	
	/**
	 * The exclude-delimiter checkbox is not affected.
	 */
	public void setPanelEnabled(boolean enabled) {
		delimiterOptionsComboBox.setEnabled(enabled);
		quoteComboBox.setEnabled(enabled);
		releaseComboBox.setEnabled(enabled);
		quoteOptionComboBox.setEnabled(enabled);
		maxLengthTextField.setEnabled(enabled);
		minLengthTextField.setEnabled(enabled);
	}
}
