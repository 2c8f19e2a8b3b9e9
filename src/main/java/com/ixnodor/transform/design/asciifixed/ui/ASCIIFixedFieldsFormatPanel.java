/*
 * Fields-format panel for ASCII fixed formats, with change detection on, where the header, data
 * and trailer sections each get their own new ASCII fixed data format panel.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.FieldsFormatPanel;

public class ASCIIFixedFieldsFormatPanel extends FieldsFormatPanel {

    /**
     * Package-private, so only classes in this package can create this panel.
     */
    ASCIIFixedFieldsFormatPanel() {
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    protected DataFormatUIPanel createHeaderPanel() {
        return new ASCIIFixedDataFormatUIPanel();
    }

    protected DataFormatUIPanel createDataPanel() {
        return new ASCIIFixedDataFormatUIPanel();
    }

    protected DataFormatUIPanel createTrailerPanel() {
        return new ASCIIFixedDataFormatUIPanel();
    }
}
