/*
 * Binds a single "pad to equal length" checkbox to a ChoiceSectionOption. setChoiceSectionOption
 * loads the flag into the checkbox, and updateChoiceSectionOption writes it back, so it must run
 * after a load.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.universal.ChoiceSectionOption;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ChoiceSectionOptionPanel extends JPanel {
	
	JCheckBox padCheckBox = new JCheckBox("Pad to equal length");
	
	ChoiceSectionOption choiceSectionOption;
	
	private UniversalFieldsFormatUI universalFieldsFormatUI;

	public ChoiceSectionOptionPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {
		setOpaque(false);
		padCheckBox.setOpaque(false);
		this.universalFieldsFormatUI = universalFieldsFormatUI;
		init();
	}
	
	public void setChoiceSectionOption(ChoiceSectionOption choiceSectionOption){
		this.choiceSectionOption = choiceSectionOption;
		padCheckBox.setSelected(choiceSectionOption.isEqualLengthPadding());
	}
	
	public void updateChoiceSectionOption(){
		choiceSectionOption.setEqualLengthPadding(padCheckBox.isSelected());
	}
	
	protected void init(){
		double[][] tableLayoutInfo = new double[][] {
                { 12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 12.0 },	
                { 12.0, TableLayout.PREFERRED, 12.0} };

	    setLayout(new TableLayout(tableLayoutInfo));
	    
	    add(padCheckBox,"1,1");
	    
	    // Registering the checkbox lets the owning UI notice when the user toggles it.
	    universalFieldsFormatUI.addModificationListener(padCheckBox);
		
	}

}
