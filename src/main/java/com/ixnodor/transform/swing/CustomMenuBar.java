/*
 * Menu bar that removes the F10 binding from its focused-window input map's parent and gives each
 * added component the bar's background.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;

import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class CustomMenuBar extends JMenuBar {
	
	public CustomMenuBar() {
		InputMap im = this.getInputMap(JMenuBar.WHEN_IN_FOCUSED_WINDOW);
		// Disable activation of menu using F10 key
		InputMap parent = im.getParent();
		if( parent != null) {
			parent.remove(KeyStroke.getKeyStroke("F10"));
		}
	}
	
	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
        comp.setBackground(getBackground());
		super.addImpl(comp, constraints, index);
		// Menus also get 4 pixels of padding left and right.
		if (comp instanceof JMenu) {
			((JMenu)comp).setBorder(new EmptyBorder(0, 4, 0, 4));
		}
	}

}
