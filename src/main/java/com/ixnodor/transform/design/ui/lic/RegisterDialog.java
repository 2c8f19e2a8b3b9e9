/*
 * Runs the registration wizard: a first panel that asks what the user wants, GetLicensePanel for
 * the details and LicenseFinishPanel for the result. Users who are not yet registered start at
 * RegisterPanel and registered ones at ExtensionPanel. getNextPanel routes between panels from the
 * first panel's choice and prefills GetLicensePanel from the current license for an upgrade. On
 * leaving GetLicensePanel it sends the license request, staying on that panel on failure and
 * setting registered on success.
 */
package com.ixnodor.transform.design.ui.lic;

import com.ixnodor.license.lg.wsclient.LicenseGeneratorConnector;
import com.ixnodor.transform.design.app.DesignerLicense;
import com.ixnodor.transform.design.ui.DesignerApp;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JVFrameWizardDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.net.ProxyManager;
import com.ixnodor.transform.util.net.ProxySettings;

import java.awt.Frame;
import java.util.List;

public class RegisterDialog extends JVFrameWizardDialog {

    /**
     * Exactly one of registerPanel and extensionPanel is created, chosen by alreadyRegistered; the
     * other stays null.
     */
    RegisterPanel registerPanel;
    GetLicensePanel getLicensePanel;
    LicenseFinishPanel licenseFinishPanel;
    private String keyFileName;
    /**
     * Default output license path; it is replaced by an extension file name for an additional
     * license and by the user's choice in full mode.
     */
    private String permFileName;
    /**
     * Set only after a successful license request; it also blocks going back from the finish
     * panel.
     */
    private boolean registered = false;
    ExtensionPanel extensionPanel;
    
    
    public RegisterDialog(Frame parent, String keyFileName, String permFileName) {
        this(parent, keyFileName, permFileName, false, false);
        // Only this constructor sets the window icon; the five-argument one leaves it unset.
        this.setIconImage(ImageUtils.getImage("/images/volante16logo.png", this).getImage());
    }

    public RegisterDialog(Frame parent, String keyFileName, String permFileName, boolean alreadyRegistered, boolean permanentLicense) {
        super(parent, "Register");
        setHelpId("Register");
        this.keyFileName = keyFileName;
        this.permFileName = permFileName;
        // Without a key file the dialog has nothing to send, so the later panels ask the user for
        // the key file and the output path.
        boolean fullMode = (keyFileName == null);
        if (! alreadyRegistered) {
            registerPanel = new RegisterPanel(fullMode);
            addPanel(registerPanel);
        } else {
            extensionPanel = new ExtensionPanel(permanentLicense);
            addPanel(extensionPanel);
        }
        getLicensePanel = new GetLicensePanel(fullMode);
        addPanel(getLicensePanel);
        
        licenseFinishPanel = new LicenseFinishPanel(keyFileName, fullMode);
        addPanel(licenseFinishPanel);
    }

    public boolean canMoveBack(DialogPanel currentPanel, List allPanels) {
        // After a successful registration the finish panel cannot go back, so the request is not
        // sent twice; before that, for example after choosing no product key, going back is left
        // to the base wizard.
        if (currentPanel == licenseFinishPanel && registered)
            return false;
        return super.canMoveBack(currentPanel, allPanels);
    }
    
    public DialogPanel getNextPanel(DialogPanel currentPanel, List allPanels) {
        if (currentPanel == registerPanel) {
            // Choosing no product key skips the details panel and shows the pending message on the
            // finish panel.
            boolean haveProductKey = registerPanel.isHaveProductKey();
            if (haveProductKey)
                return getLicensePanel;
            licenseFinishPanel.init(false);
            return licenseFinishPanel;
        } else if (currentPanel==extensionPanel) {
            boolean newLicense = extensionPanel.isNewLicense();
            boolean upgradeLicense = extensionPanel.isUpgradeLicense();
            boolean addOnLicense = extensionPanel.isAdditionalLicense();
            // The email is prefilled with the current client id; the product key is prefilled only
            // for an upgrade, which reuses the existing key, and cleared for a new or additional
            // license so one must be typed.
            getLicensePanel.setEmail(DesignerApp.getClientId());
            if (upgradeLicense)
                getLicensePanel.setProductKey(DesignerApp.getProductKey());
            else
                getLicensePanel.setProductKey("");
                
            return getLicensePanel;
        } else if (currentPanel==getLicensePanel) {
            String toGeneratePermFile = permFileName;
            // For an additional license the existing license file is kept and the new one goes to
            // a separate extension file name derived from permFileName; the null check avoids
            // deriving a name when no license path was given.
            if (extensionPanel != null && extensionPanel.isAdditionalLicense() && permFileName != null) {
                toGeneratePermFile = DesignerLicense.getFreePermExtFileName(permFileName);
            }
            String keyFile = keyFileName;
            // In full mode the panel's key file and output path override both values computed
            // above.
            if (getLicensePanel.isFullMode()) {
                keyFile = getLicensePanel.getKeyFile();
                toGeneratePermFile = getLicensePanel.getPermFile();
            }

            // Proxy settings are loaded and applied right before each request, so every attempt,
            // including a retry, uses the settings saved at that moment.
            ProxyManager.initProxy(ProxySettings.loadProxySettings());
            if (! acquireLicense(keyFile, toGeneratePermFile)) {
                // Returning the current panel keeps the wizard on the details step so the user can
                // correct the input and try again.
                return currentPanel;
            }
            registered = true;
            licenseFinishPanel.init(true);
            return licenseFinishPanel;
        }
        return super.getNextPanel(currentPanel, allPanels);
    }
    
    /**
     * Returns true only when the connector reports success; a false result or any exception
     * returns false, the latter after an error dialog with details. The finally block resets the
     * wait cursor on every path, including the early return.
     */
    private boolean acquireLicense(String keyFileName, String toGeneratePermFile) {
        try {
            SwingUtils.showWaitCursor(this, true);
            if (! LicenseGeneratorConnector.acquireLicense(keyFileName, getLicensePanel.getEmail(), getLicensePanel.getProductKey(), toGeneratePermFile)) {
                return false;
            }
        } catch (Exception e) {
            SwingUtils.showWaitCursor(this, false);
            DetailMessagePane.showDetailErrorMessage(this, e.getMessage(), "License error", e);
            return false;
        } finally {
            SwingUtils.showWaitCursor(this, false);
        }
        return true;
    }
    
    /**
     * Walks the cause chain to the deepest throwable, stopping when a cause is null or refers to
     * itself; for A caused by B caused by C it returns C, and for an exception with no cause it
     * returns that exception.
     */
    private Throwable getActualCause(Exception e) {
        Throwable cause = e;
        for (;;) {
            if (cause == null)
                break;
            Throwable t = cause.getCause();
            if (t != null && t != cause) {
                cause = t;
            } else 
                break;
        }
        return cause;
    }
    
    public String getEmail() {
        return getLicensePanel.getEmail();
    }
    
    public String getProductKey() {
        return getLicensePanel.getProductKey();
    }
    /**
     * @return Returns the registered.
     */
    public boolean isRegistered() {
        return registered;
    }
}
