/*
 * Date text options panel that adds nothing to the generic text encoding options panel. It only
 * passes the justification and terminator choices to ASCIIEncodingOptionPanel.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;

public class ASCIIEncodingDateOptionsPanel extends ASCIIEncodingOptionPanel {


	public ASCIIEncodingDateOptionsPanel(JustificationOption[] justificationOptions, String[] fieldTerminatorOptions) {
		super(justificationOptions, fieldTerminatorOptions);
	}

}
