/*
 * Shows the first wizard step for an unregistered product, asking by radio button whether the user
 * has a product key. Full mode changes only the banner text. RegisterDialog reads isHaveProductKey
 * to go either to the details panel or straight to the pending message.
 */
package com.ixnodor.transform.design.ui.lic;

import com.ixnodor.transform.swing.BannerDialogPanel;

import java.awt.Dimension;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class RegisterPanel extends BannerDialogPanel {

    private JRadioButton haveProductKey = new JRadioButton("I have a product key");
    private JRadioButton noProductKey = new JRadioButton("I don't have a product key");
    
    public RegisterPanel(boolean fullMode) {
        
        setHelpId("Register Product");

                if (fullMode) {
                    setBanner(null,
                            "Register your software",
                            "This is a standalone utility to register Designer online. To register, you need designer.key file, " +
                            "product key and your email address. Alternatively, send 'designer.key' to Example Software Ltd " +
                            "through mail to get your software registered.");
                } else {
                    setBanner(null,
                            "Register your software",
                            "This product is unregistered. If you have a product Key you can register the software now. " +
                            "If not, send 'designer.key' to Example Software Ltd through mail to get your software registered.");
                }
        setPreferredSize(new Dimension(550,400));
        setLayout(new MigLayout("ins 12"));
        add(haveProductKey, "wrap");
        add(noProductKey, "wrap");
        ButtonGroup buttonGroup=new ButtonGroup();
        buttonGroup.add(haveProductKey);
        buttonGroup.add(noProductKey);
        // Having a key is preselected and the group keeps the two buttons exclusive, so exactly
        // one of the two is-methods returns true.
        haveProductKey.setSelected(true);
    }
    
    public boolean isHaveProductKey() {
        return haveProductKey.isSelected();
    }
    
    public boolean isNoProductKey() {
        return noProductKey.isSelected();
    }

    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.swing.DialogPanel#save()
     */
    public boolean save() {
        // Nothing to store, because the dialog reads the choice directly from the buttons.
        return true;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.swing.DialogPanel#checkValid()
     */
    public boolean checkValid() throws IllegalStateException {
        // Always valid, since one option is always selected.
        return true;
    }
    

}
