/*
 * Edits a string field's justification and trim options. It uses the base one-argument
 * constructor, so only its own init() builds the layout. The constructor then sets both combo
 * models and registers both combos as modification listeners. setValues and update extend the base
 * versions with the trim option, using the same one-step index shift at format level.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.design.asciifixed.FieldOption;
import com.ixnodor.transform.design.asciifixed.StringFieldOption;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class StringFieldOptionsPanel extends FieldOptionPanel{
	DefaultComboBoxModel trimOptionsComboBoxModel;
	JComboBox trimOptionsComboBox = new JComboBox();
	JLabel trimLabel = new JLabel("Trim");
	public StringFieldOptionsPanel(String[] trimOptions, String[] justificationOptions, ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI){ 
		super(asciiFixedFieldsFormatUI);
		init();
		trimOptionsComboBoxModel = new DefaultComboBoxModel(trimOptions);
		justificationOptionsComboBoxModel = new DefaultComboBoxModel(justificationOptions);
		trimOptionsComboBox.setModel(trimOptionsComboBoxModel);
		justificationOptionsComboBox.setModel(justificationOptionsComboBoxModel);
		if(asciiFixedFieldsFormatUI!=null){
			asciiFixedFieldsFormatUI.addModificationListener(trimOptionsComboBox);
			asciiFixedFieldsFormatUI.addModificationListener(justificationOptionsComboBox);
		}
	}
	
	/**
	 * Justification goes in the first row and trim below it; unlike the base init(), this
	 * registers no listeners.
	 */
	protected void init(){
		double[][] tableLayoutInfo = {{12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12},{12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12}};
		setLayout(new TableLayout(tableLayoutInfo));
		add(trimLabel, "1,3");
		add(trimOptionsComboBox, "3,3");
		add(justificationLabel, "1,1");
		add(justificationOptionsComboBox, "3,1");
	}
	
	public void setValues(FieldOption fieldOption,boolean formatLevelOption){
		super.setValues(fieldOption, formatLevelOption);
		// Throws ClassCastException unless the option is a StringFieldOption; at format level
		// stored 1 selects index 0.
		int trimOption = ((StringFieldOption)fieldOption).getTrimOption();
		if(formatLevelOption){
			trimOption--;
		}
		trimOptionsComboBox.setSelectedIndex(trimOption);
	}
	
	public void update(){
		super.update();
		int trimOption = trimOptionsComboBox.getSelectedIndex();
		if(formatLevelOption){
			trimOption++;
		}
		((StringFieldOption)fieldOption).setTrimOption(trimOption);
	}
}
