/*
 * Shows the last wizard step, whose banner and HTML body depend on whether registration succeeded
 * and whether the wizard runs in full mode. The constructor sets only a title, so init must be
 * called with the outcome before the panel is shown; RegisterDialog does this each time it moves
 * here. The pending text outside full mode names the key file and its folder so the user knows
 * what to send by mail.
 */
package com.ixnodor.transform.design.ui.lic;

import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.JHTMLTextLabel;

import java.io.File;

import net.miginfocom.swing.MigLayout;

public class LicenseFinishPanel extends BannerDialogPanel {
    
    JHTMLTextLabel textLabel = new JHTMLTextLabel();
    /**
     * Path of the key file; null in full mode, where the user picks the key file on the previous
     * panel.
     */
    private String keyFileName;
    private boolean fullMode;
    
    public LicenseFinishPanel(String keyFileName, boolean fullMode) {
        setHelpId("License Registration Completed");
        this.keyFileName = keyFileName;
        this.fullMode = fullMode;
        setBanner(null,
                "License Registration Completed",
                null);
        setLayout(new MigLayout());
        add(textLabel);
    }
    /**
     * Picks one of four texts: success or pending, each in a full-mode or a standard variant.
     */
    void init(boolean success) {
        if (success) {
            // In full mode the license file is written to a path the user chose, so the text tells
            // them to copy it beside designer.key.
            if (fullMode) {

                setBanner(null,
                        "License Registration Completed",
                        "Copy the generated perm file to the same folder as designer.key " +
                        "to use the product");
    
                textLabel.setText(
                        "<html>Registration of Designer completed successfully. You can start using the product now.<br><br>" +
                        "Copy the generated perm file to the same folder as designer.key " +
                        "to use the product.<html>");
            } else {
                
                setBanner(null,
                        "License Registration Completed",
                        "The product is ready to use");
    
                textLabel.setText(
                        "<html>Registration of Designer completed successfully. You can start using the product now.<br><br>" +
                        "To view, your product key use Help->About Designer. Include your product key and email id in all " +
                        "communication with Example Software Ltd regarding licensing.<html>");
            }
        } else {
            // Pending in full mode means the user had no product key, so the text lists what is
            // needed instead of naming a file.
            if (fullMode) {

                setBanner(null,
                        "License Registration Pending",
                        "You need product key to complete registration.");
    
                textLabel.setText("<html>You need designer.key file, product key and your email to " +
                       "complete registration.<html>");
            } else {
                setBanner(null,
                    "License Registration Pending",
                    "You need to complete the registration to use the product.");
                
                // Reached only outside full mode, where RegisterDialog passes a non-null key file
                // name; for /opt/app/designer.key the name is designer.key and the folder is
                // /opt/app.
                String name = new File(keyFileName).getName();
                String parent = new File(keyFileName).getParent();
                String text = "<html>This software is not registered yet.<br><br>" +
                        "Send the file '"+ name + "' (in folder "+ parent +
                        ") to Example Software Ltd through mail as an attachment. " + 
                        "<br><br>On successful processing, you would receive designer.perm file through mail. " +
                        "Copy this file to the same folder to complete your registration.<html>";
                textLabel.setText(text);
    
            }
        }
    }

    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.swing.DialogPanel#save()
     */
    public boolean save() {
        // Nothing to store on the final page.
        return true;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.swing.DialogPanel#checkValid()
     */
    public boolean checkValid() throws IllegalStateException {
        // Always valid, since the page takes no input.
        return true;
    }
}
