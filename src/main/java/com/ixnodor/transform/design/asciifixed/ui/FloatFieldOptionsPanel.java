/*
 * Adds nothing to DecimalFieldOptionsPanel; every constructor argument is passed through, so it
 * shows the same justification, decimal-point and format controls.
 */
package com.ixnodor.transform.design.asciifixed.ui;

@SuppressWarnings("serial")
public class FloatFieldOptionsPanel extends DecimalFieldOptionsPanel{
	public FloatFieldOptionsPanel(String[] justificationOptions, String[] decimalPointOptions, boolean showFormat, ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI) {
		super(justificationOptions, decimalPointOptions, showFormat, asciiFixedFieldsFormatUI);
	}
}
