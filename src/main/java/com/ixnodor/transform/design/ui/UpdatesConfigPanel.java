/*
 * Options page for automatic update checks. It shows a check frequency chosen from
 * UpdatesConfiguration.Frequency, a read-only last-checked time and three check boxes for the
 * kinds of updates to check for. init copies values from the configuration into the controls, and
 * save writes the frequency and the check boxes back, so init must run before save. The
 * last-checked time is only displayed and is never written back.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.config.ConfigurationPanel;
import com.ixnodor.transform.swing.config.InfoProvider;
import com.ixnodor.transform.util.Configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class UpdatesConfigPanel extends BannerDialogPanel implements ConfigurationPanel, InfoProvider {
    UpdatesConfiguration updatesConfiguration;
    
    JComboBoxExt frequencyField = new JComboBoxExt();
    JTextField lastCheckedField = new JTextField(15);
    JButton checkNowButton = new JButton("Check Now");
    
    JCheckBox productUpdates = new JCheckBox("Product Updates");
    JCheckBox messagePackUpdates = new JCheckBox("Message Pack Updates");
    JCheckBox otherNotifications = new JCheckBox("Product Notifications");
    
    /**
     * Overwritten with DesignerConstants.APPLICATION_NAME by every constructor call, so the banner
     * text uses that name.
     */
    public static String APPLICATION_NAME = "Acme Studio";
    
    public UpdatesConfigPanel() {
        APPLICATION_NAME = DesignerConstants.APPLICATION_NAME;
        
        setBanner(ImageUtils.getImage("/images/company.gif", this), 
                "Updates", 
                APPLICATION_NAME + " can automatically check for updates using your internet connection. " +
                        "To manually check, use 'Help->Check for Updates'");

        setHelpId("Updates");
        
        setLayout(new MigLayout());
        
        addSeparator(this, "Frequency");
        
        add(new JLabel("Check Frequency"), "gap para");
        add(frequencyField, "wrap");
        add(new JLabel("Last Checked"), "gap para");
        add(lastCheckedField, "wrap");
        
        addSeparator(this, "Check for");
        add(productUpdates, "gap para, wrap");
        add(messagePackUpdates, "gap para, wrap");
        add(otherNotifications, "gap para, wrap");
        
        // The combo holds the enum constants themselves, which lets save cast the selected item
        // straight back to Frequency.
        frequencyField.setModel(new DefaultComboBoxModel(UpdatesConfiguration.Frequency.values()));
        checkNowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });
        // Disabled so the last-checked time can be read but not edited.
        lastCheckedField.setEnabled(false);
    }

    public void init(Configuration config) {
        // The configuration passed in must be an UpdatesConfiguration, or the cast throws a
        // ClassCastException.
        updatesConfiguration = (UpdatesConfiguration)config;
        frequencyField.setSelectedItem(updatesConfiguration.getFrequency());
        lastCheckedField.setText(updatesConfiguration.getLastCheckedString());
        productUpdates.setSelected(updatesConfiguration.isProductUpdates());
        messagePackUpdates.setSelected(updatesConfiguration.isMessagePackUpdates());
        otherNotifications.setSelected(updatesConfiguration.isOtherNotifications());
    }

    public void stopEditing() {
    }

    public boolean save() {
        updatesConfiguration.setFrequency((UpdatesConfiguration.Frequency)frequencyField.getSelectedItem());
        updatesConfiguration.setMessagePackUpdates(messagePackUpdates.isSelected());
        updatesConfiguration.setProductUpdates(productUpdates.isSelected());
        updatesConfiguration.setOtherNotifications(otherNotifications.isSelected());
        return true;
    }

    /**
     * Accepts every state, since each control offers only fixed choices.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }
    
    public String getDisplayName() {
        return "Updates";
    }
    public Icon getIcon() {
        return ImageUtils.getImage("/images/updates.gif", this);
    }
    
}
