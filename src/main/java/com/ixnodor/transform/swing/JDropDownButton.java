/*
 * Button with a drop-down zone: a strip ARROW_WIDTH pixels wide on its right, added to the normal
 * preferred width, is painted with a small arrow and intercepts mouse events, so pressing there
 * opens the subclass's menu instead of firing the action.
 */
package com.ixnodor.transform.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A button with a small arrow on its right: a click on the arrow shows the menu of
 * {@link #getPopupMenu()} below the button, a click elsewhere performs the button's action.
 */
public abstract class JDropDownButton extends JButton {

	private static final int ARROW_WIDTH = 11;

	public JDropDownButton(Action action) {
		super(action);
		setFocusPainted(false);
	}

	/** @return the menu to show; a new one on each call. */
	protected abstract JPopupMenu getPopupMenu();

	/** Adds this button to a tool bar, without its text when it has an icon. */
	public void addToToolBar(JToolBar toolBar) {
		if (getIcon() != null) {
			setText(null);
		}
		// A mouse click does not move the focus to the button, leaving it where the user was
		// working.
		setRequestFocusEnabled(false);
		toolBar.add(this);
	}

	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		return new Dimension(d.width + ARROW_WIDTH, d.height);
	}

	boolean isOnArrow(int x) {
		return x >= getWidth() - ARROW_WIDTH;
	}

	protected void processMouseEvent(MouseEvent e) {
		if (isEnabled() && isOnArrow(e.getX())) {
			if (e.getID() == MouseEvent.MOUSE_PRESSED) {
				showPopup();
			}
			// Everything but enter and exit is consumed in the arrow zone, so the button never
			// arms or fires there, while rollover still follows the mouse.
			if (e.getID() != MouseEvent.MOUSE_ENTERED && e.getID() != MouseEvent.MOUSE_EXITED) {
				e.consume();
				return;
			}
		}
		super.processMouseEvent(e);
	}

	void showPopup() {
		JPopupMenu popup = getPopupMenu();
		// An empty menu is not shown at all; otherwise it opens under the button's lower left
		// corner.
		if (popup != null && popup.getComponentCount() > 0) {
			popup.show(this, 0, getHeight());
		}
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int cx = getWidth() - ARROW_WIDTH / 2 - 2;
		int cy = getHeight() / 2;
		g.setColor(isEnabled() ? getForeground() : getBackground().darker());
		for (int i = 0; i < 3; i++) {
			// Rows 5, 3 and 1 pixels wide form a down-pointing triangle centred 7 pixels from the
			// right edge (width - 11 / 2 - 2).
			g.drawLine(cx - 2 + i, cy - 1 + i, cx + 2 - i, cy - 1 + i);
		}
	}
}
