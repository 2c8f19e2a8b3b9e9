/*
 * Wraps another border and paints it only for buttons in an active state, while always reserving
 * the wrapped border's insets.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * The border of flat buttons: the wrapped border shows only while the mouse is over the button,
 * it is pressed or selected, or it has the focus; otherwise the room is left empty.
 */
public class ButtonBorder implements Border, UIResource {

	private final Border border;

	public ButtonBorder(Border border) {
		this.border = border;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// A component that is not an AbstractButton always gets the wrapped border painted.
		if (c instanceof AbstractButton) {
			AbstractButton button = (AbstractButton) c;
			ButtonModel model = button.getModel();
			if (!(model.isRollover() || model.isPressed() || model.isSelected() || button.hasFocus())) {
				return;
			}
		}
		border.paintBorder(c, g, x, y, width, height);
	}

	/**
	 * Insets come from the wrapped border even when nothing is painted, so the button keeps its
	 * size as the border appears and disappears.
	 */
	public Insets getBorderInsets(Component c) {
		return border.getBorderInsets(c);
	}

	/**
	 * Not opaque, because the area is often left unpainted and whatever lies behind must show
	 * through.
	 */
	public boolean isBorderOpaque() {
		return false;
	}
}
