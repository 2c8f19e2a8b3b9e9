/*
 * Decimal text options panel for big decimal fields. It adds no controls of its own and passes all
 * four option arrays unchanged to ASCIIEncodingDecimalOptionsPanel, so its layout, loading and
 * saving are those of that parent.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.encoding.text.DecimalPointOption;
import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;
import com.ixnodor.transform.design.universal.encoding.text.PaddingOption;

public class ASCIIEncodingBigDecimalOptionsPanel extends ASCIIEncodingDecimalOptionsPanel {


	public ASCIIEncodingBigDecimalOptionsPanel(JustificationOption[] justificationOptions, DecimalPointOption[] decimalPointOptions, PaddingOption[] paddingOptions, String[] fieldTerminatorOptions) {
		super(justificationOptions, decimalPointOptions, paddingOptions, fieldTerminatorOptions);
	}

}
