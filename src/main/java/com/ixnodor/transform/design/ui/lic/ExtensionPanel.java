/*
 * Shows a wizard step where a user who is already registered picks one of three licensing actions
 * by radio button: request a new license, reacquire an upgraded license with the same product key,
 * or add a separate extension license. The constructor's flag sets the banner text, which option
 * starts selected and whether the new-license option can be used. RegisterDialog reads the choice
 * through the three is-methods when it moves to the next step.
 */
package com.ixnodor.transform.design.ui.lic;

import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.JTextLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class ExtensionPanel extends BannerDialogPanel {

   /**
    * Each option is a bold radio button followed by an indented gray description label, and the
    * button and label pairs are laid out in this order below.
    */
   JRadioButton newLicense = new JRadioButton("I have product key and would like to get a new license");
   JTextLabel newLicenseLabel = 
       new JTextLabel("You would be issued a new license based on the product key you provide. "
                    + "Existing license(.perm), will be overwritten. "
                    + "This is applicable only if you don't already have a permanent license"
                    );

   JRadioButton upgradeLicense = new JRadioButton("Features associated with my product key have been upgraded");
   JTextLabel upgradeLicenseLabel = 
       new JTextLabel("If you have purchased additional plugins use the same product key "
                     + "to reacquire license for this machine. "
                     + "Existing license(.perm) will be overwritten with the upgraded one."
                     );

   JRadioButton additionalLicense = new JRadioButton("I am already licensed and would like to license additional features");
   JTextLabel additionalLicenseLabel = 
           new JTextLabel("If you have a separate product key which authorizes you to additional features (typically for evaluation). "
                   + "New extension license file (-ext.perm) will be created. "
                   + "The original license file is left untouched."
                   );

   
   public ExtensionPanel(boolean permanentLicense) {
       setHelpId("Upgrade License");
       // One bold font, derived from the first button's font, is shared by all three buttons so
       // they match.
       Font boldFont = newLicense.getFont().deriveFont(Font.BOLD);
       newLicense.setFont(boldFont);
       upgradeLicense.setFont(boldFont);
       additionalLicense.setFont(boldFont);
       
       Color lighter = Color.darkGray;
       newLicenseLabel.setForeground(lighter);
       upgradeLicenseLabel.setForeground(lighter);
       additionalLicenseLabel.setForeground(lighter);
       
       // With a permanent license the banner says the product is registered and only offers extra
       // features; otherwise it says the license is time-limited and can be registered or
       // extended.
       if (permanentLicense) {
           setBanner(null,
                   "Upgrade License",
                   "This product is already registered. If you want to license additional features and you have a product key you can register now. If not, send 'designer.key' to Example Software Ltd by mail to get license for additional features."
                  );
       } else {
           setBanner(null,
                   "Register your software",
                   "The license for this product is valid for limited time. If you have product key you can get it registered now or you can license additional features. If not, send 'designer.key' to Example Software Ltd by mail to get license for additional features."
                  );
       }
       setPreferredSize(new Dimension(550,400));
       setLayout(new MigLayout("ins 12, gap 10 0, fillx"));
       
       // Every component ends its row with wrap, so each button and label sits on its own line;
       // gap 20 indents each label under its button, and gapy 20 spaces each later option from the
       // one above.
       add(newLicense, "wrap");
       add(newLicenseLabel,  "wrap, gap 20, grow");
       
       add(upgradeLicense, "wrap, gapy 20");
       add(upgradeLicenseLabel, "wrap, gap 20, grow");
       
       add(additionalLicense, "wrap, gapy 20");
       add(additionalLicenseLabel, "wrap, gap 20, grow");
       
       // The group keeps at most one option selected, and the preselection below makes exactly one
       // start selected, so exactly one of the three is-methods returns true.
       ButtonGroup buttonGroup=new ButtonGroup();
       buttonGroup.add(newLicense);
       buttonGroup.add(upgradeLicense);
       buttonGroup.add(additionalLicense);
       
       // With a permanent license, upgrade is preselected and the new-license option and its label
       // are disabled, which matches the label saying a new license applies only without a
       // permanent one; otherwise new license is preselected.
       if (permanentLicense) {
           upgradeLicense.setSelected(true);
           newLicense.setEnabled(false);
           newLicenseLabel.setEnabled(false);
       } else {
           newLicense.setSelected(true);
       }
   }
   
   public boolean isNewLicense() {
       return newLicense.isSelected();
   }
   public boolean isAdditionalLicense() {
       return additionalLicense.isSelected();
    }
   
   public boolean isUpgradeLicense() {
       return upgradeLicense.isSelected();
   }

    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.swing.DialogPanel#save()
     */
    public boolean save() {
        // Always succeeds, because an option is always selected and the dialog reads the buttons
        // directly, so there is nothing to store.
        return true;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.swing.DialogPanel#checkValid()
     */
    public boolean checkValid() throws IllegalStateException {
        // Always valid for the same reason: no input here can be wrong.
        return true;
    }
    
    
}
