/*
 * Context-help action. The help manager's tracking action, not this one, decides what happens
 * after the event is handed over.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.event.ActionEvent;

/**
 * Forwards the event unchanged to the help manager's display-help-after-tracking action.
 */
class HelpTrackerAction extends ExtendedAction {
    final DesignerPanel designerPanel;


    HelpTrackerAction(DesignerPanel designerPanel, String token1, String token2) {
        super(token1, token2);
        this.designerPanel = designerPanel;
    
    }
    public void actionPerformed(ActionEvent e) {
        
        // The action is fetched from the manager on every call rather than kept, so whichever
        // action the manager holds at that moment is used.
        HelpManager.getHelpManager().getDisplayHelpAfterTrackingAction().actionPerformed(e);
    }

}
