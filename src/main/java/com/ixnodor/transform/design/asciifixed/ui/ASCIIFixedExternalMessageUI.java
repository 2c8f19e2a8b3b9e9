/*
 * Sets up an ASCII fixed external message by showing an options dialog and copying the chosen
 * record-group and batch settings onto its fields format. The instance method keeps the message's
 * rule name across this setup and reports whether the user confirmed.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedExternalMessage;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedFieldsFormat;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.ExternalMessageUI;
import com.ixnodor.transform.swing.JVDialog;

import java.awt.Frame;

public class ASCIIFixedExternalMessageUI extends ExternalMessageUI {

    public boolean initialize(IDesignElement format, SerializationContext cxt) {
        ASCIIFixedExternalMessage asciiFixedExternalMessage = (ASCIIFixedExternalMessage) format;
        // The rule name is saved before the format setup and written back only when the setup
        // succeeds.
        String ruleName = asciiFixedExternalMessage.getRuleName();
        // The message's fields format must be an ASCIIFixedFieldsFormat, or this cast throws
        // ClassCastException.
        ASCIIFixedFieldsFormat asciiFieldsFormat = (ASCIIFixedFieldsFormat) asciiFixedExternalMessage.getFieldsFormat();
        boolean success = ASCIIFixedExternalMessageUI.initializeASCIIMessageFormat(asciiFieldsFormat, cxt.getDesigner(), getFrame());
        if (success) {
            asciiFixedExternalMessage.setRuleName(ruleName);
            return true;
        } else {
            return false;
        }
    }

    public static boolean initializeASCIIMessageFormat(ASCIIFixedFieldsFormat asciiFieldsFormat, Designer designer,
                                                       Frame frame) {
        ASCIIFixedOptionsPanel asciiOptionsPanel = new ASCIIFixedOptionsPanel();
        JVDialog dlg = new JVDialog(frame, "ASCII Fixed Format Options", true, asciiOptionsPanel);
        dlg.setVisible(true);
        if (dlg.isOK()) {
            // Record groups can only be switched on here, never off, while multi-record mode is
            // set either way from the batch-mode choice.
            if (asciiOptionsPanel.isRecordGroup()) {
                asciiFieldsFormat.enableRecordGroup(true);
            }
            asciiFieldsFormat.setMultiRecordMode(asciiOptionsPanel.isBatchMode());
            return true;
        } else {
            // If the dialog is not confirmed, the fields format is left untouched.
            return false;
        }
    }
}
