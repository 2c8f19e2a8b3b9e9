/*
 * File-open menu action with mnemonic O, accelerator ctrl O and help id "File Open". Invoking it
 * calls the panel's openByName.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;

class OpenFileAction extends ExtendedAction {
	
	final DesignerPanel designerPanel;

	OpenFileAction(DesignerPanel panel, String title, String key){
		super(title, key);
		this.designerPanel = panel;
		setMnemonic('O');
		setAccelerator("ctrl O");
		setDescription("Open File");
		setHelpId("File Open");
	}
	
	
    public void actionPerformed(ActionEvent e) {
    	designerPanel.openByName();
	}

}
