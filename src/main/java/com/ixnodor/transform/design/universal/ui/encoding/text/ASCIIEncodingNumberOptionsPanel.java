/*
 * Adds a sign selector to the padding panel for numeric fields, with a leading null entry shown as
 * "Default". init places it at row 7 of the inherited grid, and the constructor installs its model
 * after init has run through the base constructor. setValues selects the option's sign, and update
 * writes the chosen sign back into asciiEncodingOption cast to ASCIIEncodingNumericOption.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingNumericOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;
import com.ixnodor.transform.design.universal.encoding.text.Sign;
import com.ixnodor.transform.swing.DefaultValueListCellRenderer;
import com.ixnodor.transform.util.ArrayUtils;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ASCIIEncodingNumberOptionsPanel extends
      ASCIIEncodingPaddingOptionsPanel {
	/**
	 * Assigned in init() during the base constructor, so these fields carry no initializers that
	 * would overwrite the placed components.
	 */
	DefaultComboBoxModel signOptionsComboBoxModel;
	JComboBox signOptionsComboBox;
	JLabel signOptionsLabel;

	public ASCIIEncodingNumberOptionsPanel(
		JustificationOption[] justificationOptions, PaddingOption[] paddingOptions, String fieldTerminatorOptions[]) {
		super(justificationOptions, paddingOptions, fieldTerminatorOptions);
		// Built with the default entry, so a field can leave its sign unset.
		signOptionsComboBoxModel = new DefaultComboBoxModel(signValues(true));
		signOptionsComboBox.setModel(signOptionsComboBoxModel);
	}

	protected void init() {
		super.init();

		signOptionsComboBox = new JComboBox();
		signOptionsComboBox.setRenderer(
			new DefaultValueListCellRenderer("Default"));
		signOptionsLabel = new JLabel("Sign");
		add(signOptionsLabel, "1,7");
		add(signOptionsComboBox, "3,7");
	}
	
	public void initParent() {
		super.initParent();
		universalFieldsFormatUI.addModificationListener(signOptionsComboBox);
	}
	public void setValues(
		UniversalDataField fld,
		EncodingOption fieldOption,
		boolean formatLevelOption) {
			
		super.setValues(fld,fieldOption, formatLevelOption);
		ASCIIEncodingNumericOption numberOption = ((ASCIIEncodingNumericOption) fieldOption);
		
		
		signOptionsComboBox.setSelectedItem(numberOption.getSign());
	}
	
	public void update() {
	    super.update();
	    Sign sign = (Sign) signOptionsComboBox.getSelectedItem();
	    ASCIIEncodingNumericOption numberOption =
	        (ASCIIEncodingNumericOption) asciiEncodingOption;
	    numberOption.setSign(sign);
	}
	
	// With includeNull a leading null entry stands for the default sign
	public static Sign[] signValues(boolean includeNull){
		// With false, the plain Sign.values() array comes back without the default entry.
		if ( includeNull ) return (Sign[])ArrayUtils.addObjectAndArray(null, Sign.values()); 
		return Sign.values();
	}
}
