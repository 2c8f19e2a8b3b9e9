/*
 * Edits a DelimiterOption: the instance delimiter, an optional section delimiter, whether the
 * delimiter is excluded, and how trailing null fields are handled. setDelimiterOption fills the
 * controls from an option, and updateDelimiterOption writes them back into the same object, so it
 * needs a prior load. The four trailing-field choices map to two booleans on the option,
 * setTrailingOptions reading them and updateTrailing writing them.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.universal.DelimiterOption;
import com.ixnodor.transform.design.universal.NamedDelimiters;
import com.ixnodor.transform.design.universal.SectionDelimiterOption;
import com.ixnodor.transform.swing.DefaultValueListCellRenderer;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.util.ArrayUtils;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DelimiterOptionPanel extends JPanel {
		
	public static final String TRIM_TRAILING_FIELDS = "Trim";
	public static final String TRIM_TRAILING_FIELDS_RETAIN_DELIMITER = "Trim (retain last delimiter)";
	public static final String DO_NOT_TRIM_FIELDS_RETAIN_DELIMITER = "Do not trim (retain last delimiter)";
	public static final String DO_NOT_TRIM_FIELDS = "Do not trim";
	
	
	// the null entry stands for "Do not trim"
	JComboBox trailingFields = new JComboBox(new String[] {
			null, DO_NOT_TRIM_FIELDS_RETAIN_DELIMITER,
			TRIM_TRAILING_FIELDS, TRIM_TRAILING_FIELDS_RETAIN_DELIMITER });
	
	JCheckBox excludeDelimiterCheckBox = new JCheckBox("");
	
	DefaultComboBoxModel delimiterOptionsComboBoxModel;
	DefaultComboBoxModel sectionDelimiterOptionsComboBoxModel;
	JComboBoxExt delimiterOptionsComboBox = new JComboBoxExt();
	JLabel delimiterOptionsLabel = new JLabel("Instance Delimiter");
	DelimiterOption delimiterOption;
	private JComboBoxExt sectionDelimiterOptionsComboBox = new JComboBoxExt();
	JLabel secDelimiterLabel = new JLabel("Section Delimiter");
	private UniversalFieldsFormatUI universalFieldsFormatUI;
	String[] defaultdelimiterOptions;
	
	/**
	 * Without a UI owner no controls are registered as modification listeners.
	 */
	public DelimiterOptionPanel(String[] delimiterOptions) {
		this(null, delimiterOptions);
	}
	
	public DelimiterOptionPanel(UniversalFieldsFormatUI universalFieldsFormatUI, String[] delimiterOptions) {
		setOpaque(false);
		excludeDelimiterCheckBox.setOpaque(false);
		this.universalFieldsFormatUI = universalFieldsFormatUI;
		defaultdelimiterOptions = delimiterOptions;
		init(delimiterOptions);
		trailingFields.setRenderer(new DefaultValueListCellRenderer(DO_NOT_TRIM_FIELDS));
	}

	protected void init(String[] delimiterOptions) {
	
	    // With hidemode 3 a hidden component takes no space, so hiding the section delimiter row
	    // collapses it.
	    this.setLayout(new MigLayout("hidemode 3, ins 0"));
	    this.add(delimiterOptionsLabel, "");
	    this.add(delimiterOptionsComboBox, "wrap");
	    this.add(secDelimiterLabel, "");
	    this.add(sectionDelimiterOptionsComboBox, "wrap");
	    
	    this.add(new JLabel("Exclude Delimiter"), "");
	    this.add(excludeDelimiterCheckBox, "span,wrap");
	    
	    this.add(new JLabel("Trailing Null Fields"), "");
	    this.add(trailingFields, "span");
	    
	    // The constructor's default options fill both combos until setDelimiterOption replaces
	    // their models.
	    delimiterOptionsComboBoxModel = new DefaultComboBoxModel(delimiterOptions);
		delimiterOptionsComboBox.setModel(delimiterOptionsComboBoxModel);
		delimiterOptionsComboBox.setEditable(true);
		
		sectionDelimiterOptionsComboBoxModel = new DefaultComboBoxModel(delimiterOptions);
		sectionDelimiterOptionsComboBox.setModel(sectionDelimiterOptionsComboBoxModel);
		sectionDelimiterOptionsComboBox.setEditable(true);
		
		if(universalFieldsFormatUI != null) {
			universalFieldsFormatUI.addModificationListener(excludeDelimiterCheckBox);
			universalFieldsFormatUI.addModificationListener(trailingFields);
			universalFieldsFormatUI.addModificationListener(delimiterOptionsComboBox);		
			universalFieldsFormatUI.addModificationListener(sectionDelimiterOptionsComboBox);
		}
		
	}

	/**
	 * The list from ArrayUtils.add on the named delimiters and the default options replaces both
	 * combo models before any item is selected, so the selection is made in the new lists. Both
	 * combos were made editable in init.
	 */
	public void setDelimiterOption(DelimiterOption delimiterOption,NamedDelimiters namedDelimiters) {
		String[] strings = (String[]) ArrayUtils.add(namedDelimiters.getNames(),defaultdelimiterOptions);
		sectionDelimiterOptionsComboBox.setModel(new DefaultComboBoxModel(strings));
		delimiterOptionsComboBox.setModel(new DefaultComboBoxModel(strings));
		
		this.delimiterOption = delimiterOption;
		excludeDelimiterCheckBox.setSelected(delimiterOption
				.isExcludeDelimiter());
		setTrailingOptions(delimiterOption);
		delimiterOptionsComboBox.setSelectedItem(delimiterOption.getDelimiter());
		// For an option that is not a SectionDelimiterOption the section delimiter label and combo
		// are hidden; no method of this class makes them visible again.
		if( delimiterOption instanceof SectionDelimiterOption ) {
			SectionDelimiterOption sectionDelimiterOption = (SectionDelimiterOption) delimiterOption;
			sectionDelimiterOptionsComboBox.setSelectedItem(sectionDelimiterOption.getSectionDelimiter());
		}else{
			sectionDelimiterOptionsComboBox.setVisible(false);
			secDelimiterLabel.setVisible(false);
		}
	}

	/**
	 * Inverse of updateTrailing. For example, ignore true and retain true selects
	 * TRIM_TRAILING_FIELDS first and then replaces it with the retain variant; ignore false and
	 * retain false leaves null selected.
	 */
	private void setTrailingOptions(DelimiterOption delimiterOption) {
		if (delimiterOption.isIgnoreTrailingFields()) {
			trailingFields.setSelectedItem(TRIM_TRAILING_FIELDS);
			if (delimiterOption.isRetainDelimiterForNonNullFields()) {
				trailingFields
						.setSelectedItem(TRIM_TRAILING_FIELDS_RETAIN_DELIMITER);
			}
		} else {
			trailingFields.setSelectedItem(null);
			if (delimiterOption.isRetainDelimiterForNonNullFields()) {
				trailingFields
						.setSelectedItem(DO_NOT_TRIM_FIELDS_RETAIN_DELIMITER);
			}
		}
	}
	
	public void updateDelimiterOption() {
		// The trailing choice is written before the delimiter text, and all of it goes into the
		// option passed to setDelimiterOption.
		updateTrailing();
		delimiterOption.setExcludeDelimiter(excludeDelimiterCheckBox
				.isSelected());
		
		// The text comes from the combo's selected text, so a typed delimiter not in the list is
		// stored as typed.
		delimiterOption.setDelimiter(delimiterOptionsComboBox.getSelectedText());
		if( delimiterOption instanceof SectionDelimiterOption ) {
			SectionDelimiterOption sectionDelimiterOption = (SectionDelimiterOption) delimiterOption;
			sectionDelimiterOption.setSectionDelimiter(sectionDelimiterOptionsComboBox.getSelectedText());
		}
	}
	
	private void updateTrailing() {
		String trailingFieldItem = (String)trailingFields.getSelectedItem();
		// Null is the "Do not trim" entry and clears both flags; for example "Trim (retain last
		// delimiter)" sets both to true.
		if( trailingFieldItem == null ) {
			delimiterOption.setIgnoreTrailingFields(false);
			delimiterOption.setRetainDelimiterForNonNullFields(false);
		}else if (trailingFieldItem.equals(DO_NOT_TRIM_FIELDS_RETAIN_DELIMITER)) {
			delimiterOption.setIgnoreTrailingFields(false);
			delimiterOption.setRetainDelimiterForNonNullFields(true);
		}else if (trailingFieldItem.equals(TRIM_TRAILING_FIELDS)) {
			delimiterOption.setIgnoreTrailingFields(true);
			delimiterOption.setRetainDelimiterForNonNullFields(false);
		} else if (trailingFieldItem.equals(TRIM_TRAILING_FIELDS_RETAIN_DELIMITER)) {
			delimiterOption.setIgnoreTrailingFields(true);
			delimiterOption.setRetainDelimiterForNonNullFields(true);
		}
		
	}
	
	/**
	 * The exclude-delimiter checkbox is not affected.
	 */
	public void setPanelEnabled(boolean enabled) {
		delimiterOptionsComboBox.setEnabled(enabled);
		trailingFields.setEnabled(enabled);
		this.sectionDelimiterOptionsComboBox.setEnabled(enabled);
	}

}
