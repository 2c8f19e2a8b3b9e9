/*
 * Runs the wizard that creates an FpML message format: it reads the format entries from the
 * message catalog, shows a catalog selection panel followed by a validation options panel, and
 * loads the chosen entry into the given XMLMessageFormat. The options panel's choice reaches the
 * loading step only through the "validations" property set on the serialization context before
 * loadMessage is called. The int result tells the caller how it ended: -1 catalog read failure, -2
 * empty catalog, 0 cancelled or import failed, 1 finished with no entry selected, 2 loaded.
 */
package com.ixnodor.transform.design.fpml.ui;

import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.fpml.FPMLFormatInfo;
import com.ixnodor.transform.design.fpml.FPMLMessageFormatManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.MessageCatalogPanel;
import com.ixnodor.transform.design.xml.XMLFeature;
import com.ixnodor.transform.design.xml.XMLMessageFormat;
import com.ixnodor.transform.design.xml.ui.XMLExternalMessageUI;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.JVWizardDialog;

import javax.swing.JOptionPane;
import java.awt.Frame;
import java.util.List;

/**
 *
 * FpML Message UI for loading a Message.
 *
 * Adds the Validation option to include validations from the format file.
 */
public class FPMLExternalMessageUI extends XMLExternalMessageUI {

    /**
     * Shows up the Dialog for Selecting a FPML Format. 
     */
    public int initializeXMLMessageFormat(XMLMessageFormat xmlMessageFormat, SerializationContext cxt, Frame frame) {
        int retVal = -1; // error
        IMessageCatalog msgLib = getMessageCatalog(xmlMessageFormat, cxt);
        List formatInfoList;
        try {
            formatInfoList = msgLib.getMessageInfos();
        } catch (Exception ex) {
            // A catalog read failure is reported with its details and returns -1 before any dialog
            // is built.
            retVal = -1;
            DetailMessagePane.showDetailErrorMessage(frame, "Message Library not found. Internal Error", "Message Library Read Error", ex);                     
            return retVal;            
        }
        // An empty catalog returns -2 without showing any message, so the caller must react to it.
        if(formatInfoList.size() == 0) {
            return -2;
        }
        String msgName = msgLib.getName();

        JVWizardDialog messageSelDlg = new JVWizardDialog(frame, "New " + msgName + " Message Format", true);
        String helpId = "Creating a " + msgName + " Format";
        messageSelDlg.setHelpId(helpId);

        MessageCatalogPanel dlg = new MessageCatalogPanel( formatInfoList, cxt.getDesigner());
        FeatureSet features = xmlMessageFormat.getFieldsFormat().getFeatures();
        // The catalog panel accepts an empty new message only when the fields format carries the
        // AllowNewMessage feature.
        dlg.setAllowEmptyMessage(features.contains(XMLFeature.AllowNewMessage));
        dlg.setHelpId(helpId);   
        dlg.setVersionSupported(msgLib.isVersionSupported(), msgLib.isGroupSupported());            
        messageSelDlg.addPanel(dlg);

        // Adding FpML Options
        FPMLMessageOptionsPanel fpmlMessageOptionsPanel = new FPMLMessageOptionsPanel();
        // This overrides the panel's own default, which selects the include option, so validations
        // must be chosen explicitly here.
        fpmlMessageOptionsPanel.setValidationsIncluded(false); // By default validations are not included.
        messageSelDlg.addPanel(fpmlMessageOptionsPanel);
        
        if (messageSelDlg.showDialog()) {
            MessageFormatInfo formatInfo = dlg.getSelectedFormat();
            if (formatInfo != null) {
                try {
                    boolean validations = fpmlMessageOptionsPanel.isValidationsIncluded();
                    // The property is only ever set to "true" and only when the option is chosen;
                    // otherwise the context is left as it was.
                    if(validations) {
                        cxt.setProperty("validations", "true");
                    }
                    // This must come after the property is set, because the catalog receives that
                    // same context.
                    msgLib.loadMessage(xmlMessageFormat, formatInfo, cxt);
                    retVal = 2;
                } catch (Exception ex) {
                    // An exception with no message gets a generic text naming the catalog instead
                    // of an empty dialog.
                    if (ex.getMessage() == null) {
                        DetailMessagePane.showMessageDialog(frame, "Error importing " + msgName + " message format.", "Import Error", JOptionPane.ERROR_MESSAGE, null);                    
                    } else {
                        DetailMessagePane.showMessageDialog(frame, ex.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE, null);                    
                    }
                    // A failed import returns 0, the same as a cancelled dialog; only the error
                    // shown and the logged warning tell them apart.
                    retVal = 0;
                    log.warn("Import error", ex);
                }
            } else {
                // The dialog was finished but no format entry was selected.
                retVal = 1;
            }
        } else {
            retVal = 0;
        }
        return retVal;
    }
    
    /**
     * Imports the validation definitions for the given format entry into the message format by
     * delegating to FPMLMessageFormatManager; its SerialException passes straight to the caller.
     */
    public static void includeValidations(XMLMessageFormat xmlExternalMessage, FPMLFormatInfo formatInfo, SerializationContext cxt) throws SerialException {
        FPMLMessageFormatManager.importValidations(xmlExternalMessage, formatInfo, cxt);
    }
}
