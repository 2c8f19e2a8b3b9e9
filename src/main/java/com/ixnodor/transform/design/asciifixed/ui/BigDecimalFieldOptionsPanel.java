/*
 * Decimal options panel for big decimal fields. It adds nothing of its own and passes
 * justification and decimal-point options, the format flag and the UI owner to
 * DecimalFieldOptionsPanel.
 */
package com.ixnodor.transform.design.asciifixed.ui;

public class BigDecimalFieldOptionsPanel extends DecimalFieldOptionsPanel {
    public BigDecimalFieldOptionsPanel(String[] justificationOptions,
                                    String [] decimalPointOptions,
                                    boolean showFormat, ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI) {
        super(justificationOptions, decimalPointOptions, showFormat, asciiFixedFieldsFormatUI);
    }
}
