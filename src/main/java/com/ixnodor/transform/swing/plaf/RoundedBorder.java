/*
 * Draws an antialiased one-pixel rounded rectangle around a component and keeps its content 2
 * pixels in on every side. Being a UIResource, it is treated as set by the look and feel, which
 * may replace it when the look and feel changes.
 */
package com.ixnodor.transform.swing.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

/**
 * A one-pixel line with rounded corners, e.g. for titled borders.
 */
public class RoundedBorder extends AbstractBorder implements UIResource {

	/**
	 * Width and height of the corner arcs, in pixels.
	 */
	private static final int ARC = 8;
	private final Color lineColor;

	public RoundedBorder(Color lineColor) {
		this.lineColor = lineColor;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Antialiasing is switched on only on a copy, so the caller's Graphics keeps its hints.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(lineColor);
			// width - 1 and height - 1 keep the right and bottom lines inside the painted area.
			g2.drawRoundRect(x, y, width - 1, height - 1, ARC, ARC);
		} finally {
			g2.dispose();
		}
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(2, 2, 2, 2);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		// Fills the caller's Insets instead of allocating new ones, and returns that same object.
		insets.top = insets.left = insets.bottom = insets.right = 2;
		return insets;
	}
}
