/*
 * Help menu action: performing it opens the help system's contents page through the shared
 * instance that HelpManager.getHelpManager() returns.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.event.ActionEvent;

/**
 * Opens the contents page of the help system.
 */
class HelpContentsAction extends ExtendedAction {
    final DesignerPanel designerPanel;


    HelpContentsAction(DesignerPanel designerPanel, String token1, String token2) {
        super(token1, token2);
        this.designerPanel = designerPanel;
    
    }
    /**
     * Ignores the event and always shows the help contents.
     */
    public void actionPerformed(ActionEvent e) {
        HelpManager.getHelpManager().showContents();

    }

}
