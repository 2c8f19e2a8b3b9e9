/*
 * Edits the shell command stored in a TerminalConfiguration through a single text field. init must
 * run before save: init keeps the configuration object and copies its command into the field, and
 * save writes the field text back into that same object. Any text, including an empty one, is
 * accepted, because checkValid always returns true.
 */
package com.ixnodor.transform.design.ui.config;

import com.ixnodor.transform.design.config.TerminalConfiguration;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.config.ConfigurationPanel;
import com.ixnodor.transform.swing.config.InfoProvider;
import com.ixnodor.transform.util.Configuration;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class TerminalConfigurationPanel extends BannerDialogPanel implements ConfigurationPanel, InfoProvider
{
    TerminalConfiguration terminalConfiguration;
    JTextField shellPathField = new JTextField(50);
    

    public TerminalConfigurationPanel()
    {
        setHelpId("Terminal Configuration");
        setBanner(null, "Terminal Configuration", "Configure the shell path");
        setLayout(new MigLayout());
        add(new JLabel("Shell Command"));
        add(shellPathField, "wrap");
        
    }
    
    public void init(Configuration config)
    {
        terminalConfiguration = (TerminalConfiguration)config;
        shellPathField.setText(terminalConfiguration.getShellCommand());        
    }

    /**
     * Nothing needs committing here, because save reads the text field's contents directly.
     */
    public void stopEditing()
    {
    }

    public boolean save()
    {
        terminalConfiguration.setShellCommand(shellPathField.getText());
        return true;
    }

    public boolean checkValid() throws IllegalStateException
    {
        return true;
    }

    public Icon getIcon()
    {
        return ImageUtils.getImage("/images/terminal.png", this);
    }
}
