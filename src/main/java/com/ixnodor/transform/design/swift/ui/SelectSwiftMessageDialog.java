/*
 * Two-step wizard for creating a SWIFT message format of the given standard. The first page picks
 * an entry from the message catalog, and the second page collects options such as header and
 * trailer type, read-only, validations and BigDecimal use. The getters read the result straight
 * from the two panels, so they reflect whatever state the panels hold when they are called.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.design.ui.MessageCatalogPanel;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVWizardDialog;

import java.awt.Frame;
import java.util.Collection;
import java.util.List;

public class SelectSwiftMessageDialog extends JVWizardDialog {

    MessageCatalogPanel swiftMessageCatalogPanel;
    SwiftMessageOptionsPanel swiftMessageOptionsPanel;

    public SelectSwiftMessageDialog(Frame frame, Collection formats,
            Designer designer, String standard) {
        super(frame, "New " + standard + " Message Format", true);
        setHelpId("Creating a SWIFT Format");
        swiftMessageCatalogPanel = new MessageCatalogPanel(
                formats, designer);
        swiftMessageCatalogPanel.setTitle("New " + standard + " Message Format");
        swiftMessageCatalogPanel.setVersionSupported(true, false);
        swiftMessageOptionsPanel = new SwiftMessageOptionsPanel();
        addPanel(swiftMessageCatalogPanel);
        addPanel(swiftMessageOptionsPanel);
    }

    public SwiftMessageOptionsPanel getSwiftMessageOptionsPanel() {
        return swiftMessageOptionsPanel;
    }

    /**
     * When the wizard moves to the options page, that page is told whether a catalog format was
     * chosen on the first page. Other page changes pass through unchanged.
     */
    public DialogPanel getNextPanel(DialogPanel currentPanel, List allPanels) {
        DialogPanel panel = super.getNextPanel(currentPanel, allPanels);
        if (panel == swiftMessageOptionsPanel) {
            boolean hasFormat = swiftMessageCatalogPanel.getSelectedFormat() != null;
            swiftMessageOptionsPanel.setFormatSelected(hasFormat);
        }
        return panel;
    }

    public MessageFormatInfo getSelectedFormat() {
        return swiftMessageCatalogPanel.getSelectedFormat();
    }

    /**
     * This getter and the ones below only delegate to the options panel and add no logic.
     */
    public SwiftHeaderTrailerType getHeaderAndTrailerType() {
        return swiftMessageOptionsPanel.getHeaderAndTrailerType();
    }

    public boolean isReadOnly() {
        return swiftMessageOptionsPanel.isReadOnly();
    }
    public boolean isValidationsIncluded() {
    	return swiftMessageOptionsPanel.isValidationsIncluded();
    }
    
    public boolean isUseBigDecimal() {
    	return swiftMessageOptionsPanel.isUseBigDecimal();
    }

    public SwiftMessageType getSwiftMessageType() {
        return swiftMessageOptionsPanel.getSwiftMessageType();
    }

}
