/*
 * Editor for float fields with exactly the decimal panel's controls and behavior. Its constructor
 * forwards the justification, decimal point, padding and terminator choices to
 * ASCIIEncodingDecimalOptionsPanel.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.encoding.text.DecimalPointOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;

public class ASCIIEncodingFloatOptionsPanel extends ASCIIEncodingDecimalOptionsPanel{

	public ASCIIEncodingFloatOptionsPanel(
		JustificationOption[] justificationOptions,
		DecimalPointOption[] decimalPointOptions,
		PaddingOption[] paddingOptions,
		String fieldTerminatorOptions[]) {
		super(
			justificationOptions,
			decimalPointOptions,
			paddingOptions,
			fieldTerminatorOptions);
	}
}
