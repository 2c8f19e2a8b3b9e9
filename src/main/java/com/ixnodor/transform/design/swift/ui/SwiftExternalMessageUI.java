/*
 * Adds SWIFT-specific set-up and export to an external message editor. initialize runs
 * initializeSwiftMessageFormat, where the user picks either a format from the catalog for the
 * message's standard or a blank message type, and the chosen header/trailer, validation and number
 * options are applied. The "Export to Library" context-menu action runs
 * onExportSwiftMessageFormat, which writes pending edits into the element, saves it to the catalog
 * via exportSwiftMessageFormat and, on success, reloads the element into the editor.
 * initializeSwiftMessageFormat returns false only on cancel; exportSwiftMessageFormat also returns
 * false when the export is refused or fails.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.SwiftException;
import com.ixnodor.transform.design.swift.SwiftExternalMessage;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftFormatInfo;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageFormat;
import com.ixnodor.transform.design.swift.SwiftMessageInitializer;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.design.ui.ExternalMessageUI;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;

public class SwiftExternalMessageUI extends ExternalMessageUI {

    @Override
    //Add the export action to the common actions.
    public Action[] getContextMenuActions() {
        Action[] actions = {new ExtendedAction("Export to Library", EmptyIcon.DEFAULT, '\0') {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    onExportSwiftMessageFormat(getContext().createSerializationContext());
                                }
                            }
                           };
        return (Action[]) ArrayUtils.add(super.getContextMenuActions(), actions);
    }

    @Override
    public boolean initialize(IDesignElement format, SerializationContext cxt) {
        SwiftExternalMessage swiftExternalMessage = (SwiftExternalMessage) format;
        String ruleName = swiftExternalMessage.getRuleName();
        if (initializeSwiftMessageFormat(swiftExternalMessage, true, cxt, getFrame())) {
            // Restore the rule name, which initialization may reset.
            swiftExternalMessage.setRuleName(ruleName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pending UI edits are pushed into the element first so the exported format is current; after
     * a successful export the element is set again so the editor shows the updated format info.
     */
    public void onExportSwiftMessageFormat(SerializationContext cxt) {
        updateDesignElement();
        SwiftExternalMessage swiftExternalMessage = (SwiftExternalMessage) externalMessage;
        if (exportSwiftMessageFormat(swiftExternalMessage, cxt, getFrame())) {
            setDesignElement(swiftExternalMessage, getContext());
        }
    }

    /**
     * Flag trace: a catalog format with read-only ticked gives modifiable false, customizable
     * true; unticked gives modifiable true and customizable true after loading, but customizable
     * stays false if loading throws. With no format chosen, a new message of the selected type is
     * modifiable, not customizable and includes validations. Every confirmed dialog then
     * initializes the header and trailer, even after a load error, and returns true.
     */
    public static boolean initializeSwiftMessageFormat(SwiftMessageFormat swiftMessageFormat,
                                                boolean input, SerializationContext cxt, Frame frame) {
        IMessageCatalog messageCatalog = getMessageCatalog(swiftMessageFormat, cxt);
        List formatInfos = messageCatalog.getMessageInfos();
        String standard = swiftMessageFormat.getStandard();
        SelectSwiftMessageDialog dlg = new SelectSwiftMessageDialog(frame, formatInfos,
                cxt.getDesigner(), standard);
        SwiftMessageOptionsPanel swiftMessageOptionsPanel = dlg.getSwiftMessageOptionsPanel();
        // Only the header/trailer types allowed for this standard are offered, with its preferred
        // types passed alongside.
        swiftMessageOptionsPanel.setHeaderTrailerOption(SwiftHeaderTrailerType
                .getAllowedHeaderTrailerTypes(standard), SwiftHeaderTrailerType
                .getPreferredTrailerTypes(standard));

        boolean modifiable = false;
        boolean customizable = true;
        boolean includeValidations = true;
        messageCatalog.getName();

        if (dlg.showDialog()) {
            MessageFormatInfo formatInfo = dlg.getSelectedFormat();
            SwiftHeaderTrailerType headerAndTrailerType = dlg.getHeaderAndTrailerType();
            includeValidations = dlg.isValidationsIncluded();
            boolean useBigDecimal = dlg.isUseBigDecimal();

            modifiable = !dlg.isReadOnly();
            customizable = !modifiable;

            SwiftFieldsFormat swiftFieldsFormat
             = (SwiftFieldsFormat)swiftMessageFormat.getFieldsFormat();
            // The number representation is set on the fields format before any loading or header
            // set-up.
            swiftFieldsFormat.getSwiftTypeOptions().setUseBigDecimal(useBigDecimal);

            if (formatInfo != null) {
                try {
                    messageCatalog.loadMessage(swiftMessageFormat, formatInfo, cxt);
                    //Formats loaded from the catalog are customizable.
                    customizable = true;
                } catch (Exception e) {
                    // An exception without a message gets a fixed text; the error is logged and
                    // the method still goes on to initialize the header.
                    if (e.getMessage() == null) {
                        DetailMessagePane.showDetailErrorMessage(frame, "Error importing Swift message format.", "Import Error", e);
                    } else {
                        DetailMessagePane.showDetailErrorMessage(frame, e.getMessage(), "Import Error", e);
                    }
                    log.warn("Import error", e);
                }
            } else {
                modifiable = true;
                customizable = false;
                includeValidations = true;
                //Get the message type.
                SwiftMessageType swiftMessageType = dlg.getSwiftMessageType();
                swiftFieldsFormat.setSwiftMessageType(swiftMessageType);
            }
            try {
                SwiftMessageInitializer.initializeHeader(swiftMessageFormat, headerAndTrailerType,
                        modifiable, customizable, includeValidations);
            } catch (SwiftException se) {
                //Error in importing Header and Trailer components.
                DetailMessagePane.showDetailErrorMessage(frame, se.getMessage(), "SWIFT Header/Trailer Import Error", se);
            }
            return true;
        } else {
            //new message is canceled.
            return false;
        }
    }

    /**
     * The dialog lists the catalog's existing entries along with the format's current info. When
     * checkMessageExists reports true, nothing is exported; otherwise the format info is updated
     * from the chosen entry before exportFormat, so the saved copy carries it. True is returned
     * only when exportFormat completes.
     */
    public static boolean exportSwiftMessageFormat(SwiftMessageFormat swiftMessageFormat,
                                            SerializationContext cxt, Frame frame) {
        IMessageCatalog messageCatalog = getMessageCatalog(swiftMessageFormat, cxt);
        List messageInfos = messageCatalog.getMessageInfos();
        SaveSwiftMessageDialog dlg = new SaveSwiftMessageDialog(frame, messageInfos,
                swiftMessageFormat.getSwiftFormatInfo(), cxt.getDesigner());
        dlg.setVisible(true);
        if (dlg.isOK()) {
            MessageFormatInfo formatInfo = dlg.getSelectedFormat();
            if (checkMessageExists(formatInfo, messageInfos, messageCatalog, frame)) {
                return false;
            }
            try {
                swiftMessageFormat.updateSwiftFormatInfo((SwiftFormatInfo) formatInfo);
                messageCatalog.exportFormat(swiftMessageFormat, cxt);
                return true;
            } catch (Exception e) {
                if (e.getMessage() == null) {
                    DetailMessagePane.showDetailErrorMessage(frame, "Error exporting Swift message format.", "Export Error", e);
                } else {
                    DetailMessagePane.showDetailErrorMessage(frame, e.getMessage(), "Export Error", e);
                }
                log.warn("Export error", e);
                return false;
            }
        } else {
            return false;
        }
    }
}
