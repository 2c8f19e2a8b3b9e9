/*
 * Boolean text options panel that adds true and false value text fields to the padding options
 * panel. setValues fills them from the boolean option, update trims their text and writes it back
 * into the same option, and initParent reports edits in either field to the format editor.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingBooleanOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class ASCIIEncodingBooleanOptionsPanel extends ASCIIEncodingPaddingOptionsPanel {


	/**
	 * Left without initializers, so components created by init during superclass construction are
	 * not reset to null afterwards.
	 */
	JLabel trueValueLabel;
	JTextField trueValueTextField;
	JLabel falseValueLabel;
	JTextField falseValueTextField;


	public ASCIIEncodingBooleanOptionsPanel(JustificationOption[] justificationOptions, PaddingOption[] paddingOptions, String[] fieldTerminatorOptions) {
		super(justificationOptions, paddingOptions, fieldTerminatorOptions);
	}
	
	protected void init() {
		super.init();
		trueValueLabel = new JLabel("True Value");
		trueValueTextField = new JTextField(6);
		falseValueLabel = new JLabel("False Value");
		falseValueTextField = new JTextField(6);
		// Placed in columns 5 and 7 on rows 5 and 7, beside the inherited controls rather than
		// below them.
		add(trueValueLabel, "5,5");
		add(trueValueTextField, "7,5");
		add(falseValueLabel, "5,7");
		add(falseValueTextField, "7,7");

	}

	@Override
	public void initParent() {
		super.initParent();
		universalFieldsFormatUI.addModificationListener(trueValueTextField);
		universalFieldsFormatUI.addModificationListener(falseValueTextField);
	}
	
	public void setValues(UniversalDataField fld, EncodingOption fieldOption, boolean formatLevelOption) {
		super.setValues(fld, fieldOption, formatLevelOption);
		// The option must be an ASCIIEncodingBooleanOption or this cast fails.
		ASCIIEncodingBooleanOption booleanFieldOption = (ASCIIEncodingBooleanOption) fieldOption;
		trueValueTextField.setText(booleanFieldOption.getTrueValue());
		falseValueTextField.setText(booleanFieldOption.getFalseValue());
	}

	public void update() {
		// The inherited values are written first. Surrounding whitespace is then trimmed, so " Y "
		// is stored as "Y".
		super.update();
		
		((ASCIIEncodingBooleanOption) asciiEncodingOption).setTrueValue(trueValueTextField.getText().trim());
		((ASCIIEncodingBooleanOption) asciiEncodingOption).setFalseValue(falseValueTextField.getText().trim());
	}


}
