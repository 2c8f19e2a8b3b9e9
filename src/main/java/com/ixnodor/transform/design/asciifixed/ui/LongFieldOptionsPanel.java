/*
 * Adds nothing; the inherited two-argument constructor builds and registers its single
 * justification combo.
 */
package com.ixnodor.transform.design.asciifixed.ui;

@SuppressWarnings("serial")
public class LongFieldOptionsPanel extends FieldOptionPanel {
	public LongFieldOptionsPanel(String[] justificationOptions, ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI){ 
		super(justificationOptions, asciiFixedFieldsFormatUI);
	}

}
