/*
 * File menu action that has the designer panel open a file by name. Its key binding, mnemonic,
 * description and help topic are set in the constructor.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;

class OpenFileByNameAction extends ExtendedAction {
    final DesignerPanel designerPanel;


    /**
     * Open File action bound to Ctrl+O with mnemonic O. The help id "File Open" links it to that
     * help topic.
     */
    OpenFileByNameAction(DesignerPanel designerPanel, String token1, String token2) {
        super(token1, token2);
        this.designerPanel = designerPanel;
    
        setMnemonic('O');
        setAccelerator("ctrl O");
        setDescription("Open File");
        setHelpId("File Open");
    }
    public void actionPerformed(ActionEvent e) {
        designerPanel.openByName();
    }

}
