/*
 * A time-only variant of the date options panel that adds no behaviour of its own; it passes its
 * justification and terminator choices straight to ASCIIEncodingDateOptionsPanel.
 */
package com.ixnodor.transform.design.universal.ui.encoding.text;

import com.ixnodor.transform.design.universal.encoding.text.JustificationOption;

public class ASCIIEncodingTimeOnlyOptionsPanel extends ASCIIEncodingDateOptionsPanel {

    public ASCIIEncodingTimeOnlyOptionsPanel(JustificationOption[] justificationOptions,
                                             String[] fieldTerminatorOptions) {
        super(justificationOptions, fieldTerminatorOptions);
    }
}
