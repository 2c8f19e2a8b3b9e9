/*
 * Modal "Export to Library" dialog that hosts a message catalog panel built from the given
 * formats, the format being saved and the designer. The caller reads back the chosen catalog entry
 * after the dialog closes.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.swift.SwiftFormatInfo;
import com.ixnodor.transform.design.ui.MessageCatalogPanel;
import com.ixnodor.transform.swing.JVDialog;

import java.awt.Frame;
import java.util.Collection;

public class SaveSwiftMessageDialog extends JVDialog {

    private MessageCatalogPanel swiftMessageCatalogPanel;

    public SaveSwiftMessageDialog(Frame frame, Collection formats,
            SwiftFormatInfo toSave, Designer designer) {
        super(frame, "Export to Library", true);
        swiftMessageCatalogPanel = new MessageCatalogPanel(
                formats, toSave, designer);
        swiftMessageCatalogPanel.setVersionSupported(true, false);
        swiftMessageCatalogPanel.setTitle("Export to Library");
        this.setRootPanel(swiftMessageCatalogPanel);
        setHelpId("Saving a SWIFT Message Format");
    }

    /**
     * Delegates to the catalog panel. The result may be null if the panel has no selection.
     */
    public MessageFormatInfo getSelectedFormat() {
        return swiftMessageCatalogPanel.getSelectedFormat();
    }
}
