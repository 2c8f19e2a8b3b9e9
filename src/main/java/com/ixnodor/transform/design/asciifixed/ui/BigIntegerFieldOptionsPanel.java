/*
 * Big-integer options panel that adds nothing; it forwards the justification options and UI owner
 * to FieldOptionPanel.
 */
package com.ixnodor.transform.design.asciifixed.ui;

public class BigIntegerFieldOptionsPanel extends FieldOptionPanel{
    public BigIntegerFieldOptionsPanel(String[] justificationOptions, ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI) {
        super(justificationOptions, asciiFixedFieldsFormatUI);
    }
}
