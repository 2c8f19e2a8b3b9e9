/*
 * Puts the panel's frame into full-screen mode on the default screen device.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

class FullScreenAction extends ExtendedAction{

	final DesignerPanel designerPanel;

	FullScreenAction(DesignerPanel panel, String title, Icon icon, char mnemonic) {
		super(title, icon, mnemonic);
		this.designerPanel = panel;
	}
	public void actionPerformed(ActionEvent e) {
		GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		Frame frameWindow = designerPanel.getFrameWindow();
		// If the device does not support exclusive full-screen mode, Java emulates it by sizing
		// the window to the screen.
		graphicsDevice.setFullScreenWindow(frameWindow);
	}
}
