/*
 * Editor for long fields, identical to the number panel: justification, terminator, padding and
 * sign, with the option arrays passed straight through.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;

public class ASCIIEncodingLongOptionsPanel extends ASCIIEncodingNumberOptionsPanel{

	public ASCIIEncodingLongOptionsPanel(JustificationOption[] justificationOptions,
		PaddingOption[] paddingOptions, String fieldTerminatorOptions[]) {
		super(justificationOptions, paddingOptions, fieldTerminatorOptions);
	}
}
