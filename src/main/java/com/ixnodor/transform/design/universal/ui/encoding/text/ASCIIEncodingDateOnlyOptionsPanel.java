/*
 * Date-only text options panel that forwards the justification and terminator choices to
 * ASCIIEncodingDateOptionsPanel and adds no controls or behaviour of its own.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;

public class ASCIIEncodingDateOnlyOptionsPanel extends ASCIIEncodingDateOptionsPanel {


	public ASCIIEncodingDateOnlyOptionsPanel(JustificationOption[] justificationOptions, String[] fieldTerminatorOptions) {
		super(justificationOptions, fieldTerminatorOptions);
	}


}
