/*
 * Starts the registration wizard on its own, outside the main application. It sets the look and
 * feel and the home folders, creates the user configuration backed by register.cfg in the working
 * directory and adds the proxy settings configuration. It then opens the dialog with no parent and
 * no key file, which puts the wizard in full mode starting at RegisterPanel.
 */
package com.ixnodor.transform.design.ui.lic;

import com.ixnodor.transform.swing.Theme;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.ConfigurationUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.net.ProxySettings;

import java.io.File;

public class Register {
    public static void main(String[] args) {
        Theme.initLookAndFeel();
        HomeUtils.setHomes("designer");
        String fileName = new File("register.cfg").getAbsolutePath();
        ConfigurationUtil.createUserConfig("Volante", "designer", fileName);
        ConfigurationManager.getInstance().addConfiguration(new ProxySettings());
        RegisterDialog registerDialog = new RegisterDialog(null, null, null, false, false);
        registerDialog.showDialog();
        
    }
}
