/*
 * Adds nothing to DecimalFieldOptionsPanel and passes its four constructor arguments through, so
 * it shows the same justification, decimal-point and format controls.
 */
package com.ixnodor.transform.design.asciifixed.ui;

@SuppressWarnings("serial")
public class ScaledDecimalFieldOptionsPanel extends DecimalFieldOptionsPanel{
	public ScaledDecimalFieldOptionsPanel(String[] justificationOptions, String[] decimalPointOptions, boolean showFormat, ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI) {
		super(justificationOptions, decimalPointOptions, showFormat, asciiFixedFieldsFormatUI);
	}
}
