/*
 * Shows only the justification combo, which the inherited two-argument constructor lays out and
 * registers.
 */
package com.ixnodor.transform.design.asciifixed.ui;

@SuppressWarnings("serial")
public class IntegerFieldOptionsPanel extends FieldOptionPanel{
	
	public IntegerFieldOptionsPanel(String[] justificationOptions, ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI){ 
		super(justificationOptions, asciiFixedFieldsFormatUI);
	}
	
}
