/*
 * Keeps the panel's window menu current as frames become active, and detaches itself from its
 * frame when that frame closes.
 */
package com.ixnodor.transform.design.ui;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameWindowListener extends WindowAdapter {

    final DesignerPanel designerPanel;
	private final Frame frameWindow;

	FrameWindowListener(DesignerPanel panel, Frame frame) {
		this.designerPanel = panel;
		this.frameWindow = frame;
	}

	/**
     * If this frame is activated, reinitialize the windows menu.
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    public void windowActivated(WindowEvent e) {
    	designerPanel.reinitializeWindowMenu();
    }
    
    public void windowClosed(WindowEvent e) {
    	// Removing itself drops the frame's reference to this listener, so it gets no further
    	// events from that frame.
    	frameWindow.removeWindowListener(this);
    }
}
