/*
 * Wraps another border and, while the component is focused and enabled, draws a one-pixel
 * rectangle in the selection highlight colour over its outermost ring.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

/**
 * The border of text fields: the wrapped border, drawn in the focus colour while the field has
 * the focus.
 */
public class FieldBorder implements Border, UIResource {

	private final Border border;

	public FieldBorder(Border border) {
		this.border = border;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		border.paintBorder(c, g, x, y, width, height);
		if (c.hasFocus() && c.isEnabled()) {
			Color focus = UIManager.getColor("textHighlight");
			// Fallback when the look and feel defines no "textHighlight" colour.
			g.setColor(focus != null ? focus : new Color(0x316AC5));
			g.drawRect(x, y, width - 1, height - 1);
		}
	}

	public Insets getBorderInsets(Component c) {
		// Insets come unchanged from the wrapped border, so gaining the focus never changes the
		// field's layout.
		return border.getBorderInsets(c);
	}

	public boolean isBorderOpaque() {
		return border.isBorderOpaque();
	}
}
