/*
 * Edits a decimal field's options through a justification combo, a decimal-point combo and an
 * optional format text field. The constructor lays these out with its own init(boolean) overload,
 * fills both combo models and registers all three as modification listeners. setValues loads a
 * DecimalFieldOption into the controls and must come before update, which writes them back into
 * that same option.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.design.asciifixed.DecimalFieldOption;
import com.ixnodor.transform.design.asciifixed.FieldOption;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.BorderLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class DecimalFieldOptionsPanel extends FieldOptionPanel {

	DefaultComboBoxModel decimalPointOptionsComboBoxModel;
	JComboBox decimalPointOptionsComboBox = new JComboBox();
	JLabel decimalPointOptionsLabel = new JLabel("Has Decimal Point");
	JLabel formatLabel = new JLabel("Format");
	JTextField formatTextField = new JTextField(10);
	public DecimalFieldOptionsPanel(String[] justificationOptions, String[] decimalPointOptions,boolean showFormat, ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI){ 
		super(asciiFixedFieldsFormatUI);
		init(showFormat);
		decimalPointOptionsComboBoxModel = new DefaultComboBoxModel(decimalPointOptions);
		decimalPointOptionsComboBox.setModel(decimalPointOptionsComboBoxModel);
		// The prototype strings set each combo's preferred width from that text rather than from
		// the longest entry in its model.
		decimalPointOptionsComboBox.setPrototypeDisplayValue("Default ");
		justificationOptionsComboBox.setPrototypeDisplayValue("Default");
		justificationOptionsComboBoxModel = new DefaultComboBoxModel(justificationOptions);
		justificationOptionsComboBox.setModel(justificationOptionsComboBoxModel);
		// The base init() that registers the justification combo never runs for this class, so
		// both combos and the format field are registered here.
		if(asciiFixedFieldsFormatUI!=null){
			asciiFixedFieldsFormatUI.addModificationListener(decimalPointOptionsComboBox);
			asciiFixedFieldsFormatUI.addModificationListener(justificationOptionsComboBox);
			asciiFixedFieldsFormatUI.addModificationListener(formatTextField);
		}
	}
	
	public void init(boolean showFormat){
		double[][] tableLayoutInfo = {{12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12},{12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12}};
		setLayout(new TableLayout(tableLayoutInfo));
		JPanel formatPanel = new JPanel();
		formatPanel.setOpaque(false);
		formatPanel.setLayout(new BorderLayout());
		formatPanel.add(formatLabel,BorderLayout.WEST);
		formatPanel.add(formatTextField,BorderLayout.EAST);
		add(justificationLabel, "1,1");
		add(justificationOptionsComboBox, "3,1");
		add(decimalPointOptionsLabel,"1,3");
		add(decimalPointOptionsComboBox,"3,3");
		// When showFormat is false the format field is never shown, but update still copies its
		// trimmed text into the option.
		if(showFormat){
			add(formatPanel,"1,5,3,5");
		}
	}
	
	public void setValues(FieldOption fieldOption,boolean formatLevelOption){
		super.setValues(fieldOption, formatLevelOption);
		// The cast throws ClassCastException unless the option is a DecimalFieldOption; the base
		// call has already stored the option and the level flag.
		DecimalFieldOption decimalFieldOption = (DecimalFieldOption)fieldOption;
		int decimalPointOption = decimalFieldOption.getDecimalPointOption();
		// At format level the stored value is one above the combo index, so stored 1 selects index
		// 0; the format text is loaded only at field level.
		if(formatLevelOption){
			decimalPointOption--;
		}else{
			formatTextField.setText(decimalFieldOption.getFormat());
		}
		decimalPointOptionsComboBox.setSelectedIndex(decimalPointOption);
	}
	
	public void update(){
		super.update();
		// getSelectedIndex gives -1 when nothing is selected, which is stored as -1 at field level
		// or as 0 at format level.
		int decimalPointOption = decimalPointOptionsComboBox.getSelectedIndex();
		if(formatLevelOption){
			decimalPointOption++;
		}
		((DecimalFieldOption)fieldOption).setDecimalPointOption(decimalPointOption);
		((DecimalFieldOption)fieldOption).setFormat(formatTextField.getText().trim());	
	}
	
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		justificationOptionsComboBox.setEnabled(false);
	}
}
