/*
 * Menu action that opens the help contents through the shared help manager. The title and key come
 * from the caller.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.event.ActionEvent;

class ShowContentsAction extends ExtendedAction {

	final DesignerPanel designerPanel;
	
	ShowContentsAction(DesignerPanel panel, String title, String key) {
		super(title, key);
		this.designerPanel = panel;
	}
	
    public void actionPerformed(ActionEvent e) {
		HelpManager.getHelpManager().showContents();
	}
}
