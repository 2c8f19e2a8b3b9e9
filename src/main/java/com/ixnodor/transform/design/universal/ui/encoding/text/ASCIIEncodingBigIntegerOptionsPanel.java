/*
 * Integer text options panel for big integer fields. It passes the justification, padding and
 * terminator choices unchanged to ASCIIEncodingIntegerOptionsPanel and adds nothing else.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;

public class ASCIIEncodingBigIntegerOptionsPanel extends ASCIIEncodingIntegerOptionsPanel {

	public ASCIIEncodingBigIntegerOptionsPanel(JustificationOption[] justificationOptions, PaddingOption[] paddingOptions, String[] fieldTerminatorOptions) {
		super(justificationOptions, paddingOptions, fieldTerminatorOptions);
	}


}
