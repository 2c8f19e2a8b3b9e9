/*
 * Menu action that puts the designer panel's frame window into full-screen mode on the default
 * screen device when it is performed.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Switches the designer frame to full-screen mode on the default screen device.
 */
class EnterFullScreenAction extends ExtendedAction {
    final DesignerPanel designerPanel;


    EnterFullScreenAction(DesignerPanel designerPanel, String token1, Icon icon, char char2) {
        super(token1, icon, char2);
        this.designerPanel = designerPanel;
    
    }
    public void actionPerformed(ActionEvent e) {
        GraphicsDevice gd;
        // Only the default device is used, so with several screens the frame always goes full
        // screen on that one.
        gd = GraphicsEnvironment.getLocalGraphicsEnvironment().
            getDefaultScreenDevice();

        // GraphicsDevice.setFullScreenWindow(null) leaves full-screen mode, so a null frame here
        // ends full screen instead of entering it.
        gd.setFullScreenWindow(designerPanel.getFrameWindow());
    }

}
