/*
 * Reuses DecimalFieldOptionsPanel unchanged and passes all four constructor arguments through, so
 * it shows the same justification, decimal-point and format controls.
 */
package com.ixnodor.transform.design.asciifixed.ui;

@SuppressWarnings("serial")
public class DoubleFieldOptionsPanel extends DecimalFieldOptionsPanel{
	public DoubleFieldOptionsPanel(String[] justificationOptions, String[] decimalPointOptions, boolean showFormat, ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI){
		super(justificationOptions, decimalPointOptions, showFormat, asciiFixedFieldsFormatUI);
	}
}
