/*
 * Base panel for field option editors, holding a justification combo and the FieldOption being
 * edited. The one-argument constructor builds nothing and leaves layout and listener registration
 * to subclasses; the two-argument one runs init() and then sets the combo model. setValues stores
 * the option and its level flag, and update later uses them to write the combo's index back,
 * shifted up by one at format level.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.design.asciifixed.BooleanFieldOption;
import com.ixnodor.transform.design.asciifixed.FieldOption;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class FieldOptionPanel extends JPanel{
	DefaultComboBoxModel justificationOptionsComboBoxModel;
	JComboBox justificationOptionsComboBox = new JComboBox();
	JLabel justificationLabel = new JLabel("Justification");
	FieldOption fieldOption;
	boolean formatLevelOption;
	protected ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI;
	public FieldOptionPanel(ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI){
		this.asciiFixedFieldsFormatUI = asciiFixedFieldsFormatUI;
		setOpaque(false);
	}
	
	/**
	 * init() runs before the model is set, so the combo is registered as a modification listener
	 * while it is still empty.
	 */
	public FieldOptionPanel(String[] justificationOptions, ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI){ 
		this.asciiFixedFieldsFormatUI = asciiFixedFieldsFormatUI;
		setOpaque(false);
		init();
		justificationOptionsComboBoxModel = new DefaultComboBoxModel(justificationOptions);
		justificationOptionsComboBox.setModel(justificationOptionsComboBoxModel);
	}

	protected void init(){
		double[][] tableLayoutInfo = {{12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12},{12,TableLayout.PREFERRED,12}};
		setLayout(new TableLayout(tableLayoutInfo));
		add(justificationLabel, "1,1");
		add(justificationOptionsComboBox, "3,1");
		if(asciiFixedFieldsFormatUI!=null){
			asciiFixedFieldsFormatUI.addModificationListener(justificationOptionsComboBox);
		}
	}
	
	public void setValues(FieldOption fieldOption,boolean formatLevelOption){
		this.fieldOption = fieldOption;
		this.formatLevelOption = formatLevelOption;
		int justification = fieldOption.getJustification();
		if(formatLevelOption){
			justification --;
		}
		// A BooleanFieldOption leaves the combo's selection as it was.
		if(!(fieldOption instanceof BooleanFieldOption))
			justificationOptionsComboBox.setSelectedIndex(justification);
	}
	
	/**
	 * Needs a prior setValues, which supplies fieldOption and formatLevelOption.
	 */
	public void update(){
		int justification = justificationOptionsComboBox.getSelectedIndex();
		if(formatLevelOption){
			justification ++;
		}
		fieldOption.setJustification(justification);
	}
	
	public void setReadOnly(boolean readOnly){
		SwingUtils.setReadOnly(this, readOnly);
	}
}
