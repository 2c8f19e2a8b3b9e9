/*
 * Replaces the basic button look with a flat one: installUI switches off the opaque background and
 * the border, and paint draws a filled rectangle with a frame only while the enabled button is
 * rolled over, pressed or selected, then lets the basic UI draw the text and icon.
 */
package com.ixnodor.transform.swing.plaf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * The look of a tool bar button: flat, with a light blue background and a blue frame while the
 * mouse is over it, darker while it is pressed or selected.
 */
public class BlueishButtonUI extends BasicButtonUI {

	private static final Color ROLLOVER = new Color(0xC1, 0xD2, 0xEE);
	private static final Color PRESSED = new Color(0x98, 0xB5, 0xE2);
	private static final Color FRAME = new Color(0x31, 0x6A, 0xC5);

	public void installUI(JComponent c) {
		super.installUI(c);
		AbstractButton button = (AbstractButton) c;
		// Rollover must be on for the model to report isRollover, which paint tests.
		button.setRolloverEnabled(true);
		button.setOpaque(false);
		button.setBorderPainted(false);
	}

	public void paint(Graphics g, JComponent c) {
		AbstractButton button = (AbstractButton) c;
		ButtonModel model = button.getModel();
		// Pressed counts only while the mouse is still over the button (armed), or when a toggle
		// button is selected.
		boolean pressed = (model.isArmed() && model.isPressed()) || model.isSelected();
		if (button.isEnabled() && (pressed || model.isRollover())) {
			g.setColor(pressed ? PRESSED : ROLLOVER);
			// Fill and frame both end at width - 1 and height - 1, so the frame's right and bottom
			// lines fall on the last pixel row and column.
			g.fillRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
			g.setColor(FRAME);
			g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
		}
		// Called last so the label and icon are drawn over the coloured background.
		super.paint(g, c);
	}
}
