/*
 * Rule editor for one data field, with a Required check box, a default value box and a date format
 * combo laid out in a TableLayout grid. setDataField0 loads the field into the controls and hides
 * the format row unless the type is a date or time type. It disables the default value for section
 * types or when no field is set. updateDataField0 writes the controls back through
 * updateFieldRule. Toggling Required writes the optional flag at once and notifies the owning
 * design element UI.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextFieldExt;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * log, addModificationListener and getDesignElementUI used below are inherited from RulePanel's
 * hierarchy.
 */
public abstract class FieldRulePanel extends RulePanel {
	public JCheckBox jRequiredCheckBox = new JCheckBox();
	public JTextField jDefaultValueTextField = new JTextFieldExt(10);
	public JLabel formatLabel = new JLabel("Format");
	public JComboBox jParserComboBox = new JComboBoxExt();
	public JLabel requiredLabel = new JLabel("Required");
	protected JLabel defaultValueLabel = new JLabel("Default Value");

	/**
	 * The field being edited; null means the controls are cleared and disabled.
	 */
	private DataField fld;
	/**
	 * True for section types, which take neither a default value nor a format here.
	 */
	boolean section;

	/**
	 * An exception from initUI is logged at debug level and not rethrown.
	 */
	public FieldRulePanel() {
		try {
			jRequiredCheckBox.setOpaque(false);
			initUI();
		} catch (Exception ex) {
			this.log
					.debug("Stack Trace : " + ex.getMessage(), ex);
		}
	}

	protected void setTableLayout() {
		// Columns are a 12 margin, the label, a 10 gap, the control and a 12 margin. Rows 1, 3 and
		// 5 hold the controls, and the cell strings in initUI refer to these indexes.
		double[][] tableLayoutInfo = { { 12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 12.0 },
				{ 12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 12.0 } };
		this.setLayout(new TableLayout(tableLayoutInfo));
	}

	protected void initUI() throws Exception {

		setTableLayout();

		this.add(this.requiredLabel, "1, 1");
		this.add(this.jRequiredCheckBox, "3, 1");
		
		this.add(this.defaultValueLabel, "1, 3");
		this.add(this.jDefaultValueTextField, "3, 3, l, c");

		this.add(this.formatLabel, "1, 5");
		this.add(this.jParserComboBox, "3, 5");

		// Required is written to the field as soon as it is clicked. The other controls are
		// written only by updateFieldRule.
		this.jRequiredCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateOptionalProperty();
					}
				});
		
		setPreferredSize(new Dimension(165, 120));
		this.jParserComboBox.setEditable(true);
		addModificationListener(jRequiredCheckBox);
		addModificationListener(jParserComboBox);
		addModificationListener(this.jDefaultValueTextField);
	}

	@Override
	public void setDataField0(DataField fldset) {
		fld = fldset;
		section = (fld != null) && fld.getType().isSectionType();
		if (fld == null) {
			jParserComboBox.setVisible(false);
			formatLabel.setVisible(false);
			this.jRequiredCheckBox.setEnabled(false);
			jDefaultValueTextField.setEnabled(false);
			jDefaultValueTextField.setText("");
			return;
		} else {
			this.jRequiredCheckBox.setEnabled(true);
			jDefaultValueTextField.setEnabled(!section);
		}
		if (!DataTypeConstants.isDateOrTimeType(fld.getType())) {
			jParserComboBox.setVisible(false);
			formatLabel.setVisible(false);
		} else {
			jParserComboBox.setVisible(true);
			formatLabel.setVisible(true);
			jParserComboBox.setModel(new DefaultComboBoxModel(DataTypeConstants
					.getDesignerDateFormats()));
			// Because the combo is editable, a stored format that is not in the designer list
			// still shows as the selected text.
			jParserComboBox.setSelectedItem(fld.getFormat());
		}
		if ((fld != null)) {
			this.jRequiredCheckBox.setSelected(!fld.isOptional());
			this.jDefaultValueTextField.setText(section ? "" : fld
					.getDefaultValue());
			this.jDefaultValueTextField.setEnabled(!section);
		} else {
			jRequiredCheckBox.setSelected(true);
			jDefaultValueTextField.setText("");
			jDefaultValueTextField.setEnabled(false);
		}
	}

	@Override
	public DataField updateDataField0() {
		updateFieldRule();
		return fld;
	}

	public void updateFieldRule() {
		if (fld == null)
			return;
		String dateFormat = null;
		// A date format is read only while the format row is visible and the type is a date or
		// time type.
		if (this.jParserComboBox.isVisible()
				&& DataTypeConstants.isDateOrTimeType(fld.getType())) {
			dateFormat = JComboBoxExt.getSelectedText(jParserComboBox);
		}
		// A blank or whitespace-only entry is stored as null; for example, "  " becomes null.
		String defVal = this.jDefaultValueTextField.getText().trim();
		if (defVal.length() == 0)
			defVal = null;
		boolean notNull = this.jRequiredCheckBox.isSelected();
		fld.setOptional(!notNull);
		// The optional flag is always written. The default value and format are written only for
		// non-section fields, and the format only when its row is visible.
		if (!section) {
			fld.setDefaultValue(defVal);
			if (this.jParserComboBox.isVisible()) {
				fld.setFormat(dateFormat);
			}
		}
	}

	/**
	 * Reached only from the Required check box, which is disabled while fld is null, so fld is set
	 * here.
	 */
	void updateOptionalProperty() {
		boolean notNull = this.jRequiredCheckBox.isSelected();
		this.fld.setOptional(!notNull);
		fireFieldUpdated(this.fld);
	}

	void jNullCheckBox_stateChanged(ChangeEvent e) {
		if (this.jRequiredCheckBox.isSelected()) {
			jDefaultValueTextField.setEnabled(!section);
		} else {
			jDefaultValueTextField.setEnabled(!section);
		}
	}

	public void fireDesignElementModified() {
		DesignElementUI fieldsFormatUI = this.getDesignElementUI();
		if (fieldsFormatUI != null)
			fieldsFormatUI.fireDesignElementModified();
	}

	/**
	 * Always fires the modified event; when the UI is a FieldsFormatUI, it also passes the field
	 * to selectedFieldUpdated.
	 */
	protected void fireFieldUpdated(DataField fld) {
		DesignElementUI fieldsFormatUI = this.getDesignElementUI();
		if (fieldsFormatUI != null) {
			fieldsFormatUI.fireDesignElementModified();
			if (fieldsFormatUI instanceof FieldsFormatUI) {
				((FieldsFormatUI) fieldsFormatUI).selectedFieldUpdated(fld);
			}
		}
	}
}
