/*
 * Menu action that passes its event to the help manager's display-help-after-tracking action, so
 * that action receives the same event and source.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.event.ActionEvent;

class HelpTrackingAction extends ExtendedAction {

	final DesignerPanel designerPanel;
	
	HelpTrackingAction(DesignerPanel panel, String title, String key) {
		super(title, key);
		this.designerPanel = panel;
	}
	
	public void actionPerformed(ActionEvent e) {
		HelpManager.getHelpManager().getDisplayHelpAfterTrackingAction().actionPerformed(e);
	}
}
