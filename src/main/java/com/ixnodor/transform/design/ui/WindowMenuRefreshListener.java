/*
 * Window listener on one frame that rebuilds the designer's window menu whenever that frame is
 * activated, and removes itself from the frame once the frame is closed.
 */
package com.ixnodor.transform.design.ui;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Keeps the window menu current for one frame and detaches itself when that frame closes.
 */
class WindowMenuRefreshListener extends WindowAdapter {
    final DesignerPanel designerPanel;
    private final Frame frameWindow;


    WindowMenuRefreshListener(DesignerPanel designerPanel, Frame frame1) {
        this.designerPanel = designerPanel;
        frameWindow = frame1;
    
    }
    public void windowActivated(WindowEvent e) {
        // Rebuilt on every activation, so the menu reflects the windows open at that moment.
        designerPanel.reinitializeWindowMenu();
    }
    public void windowClosed(WindowEvent e) {
        // Removing the listener on close stops the closed frame from holding this listener.
        frameWindow.removeWindowListener(this);
    }

}
