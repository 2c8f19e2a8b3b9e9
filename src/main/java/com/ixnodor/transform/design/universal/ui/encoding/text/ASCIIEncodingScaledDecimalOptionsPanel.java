/*
 * Editor for scaled decimal fields that inherits every control and behavior of the decimal panel,
 * including the move of the decimal point selector into the main grid at format level. The
 * constructor only forwards the option arrays.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.encoding.text.DecimalPointOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;

public class ASCIIEncodingScaledDecimalOptionsPanel extends ASCIIEncodingDecimalOptionsPanel {

	public ASCIIEncodingScaledDecimalOptionsPanel(JustificationOption[] justificationOptions,
											 DecimalPointOption[] decimalPointOptions,
											 PaddingOption[] paddingOptions,
	    String[] fieldTerminatorOptions
	  ) {
	  super(justificationOptions, decimalPointOptions, paddingOptions, 
	  			fieldTerminatorOptions);
	}
}
