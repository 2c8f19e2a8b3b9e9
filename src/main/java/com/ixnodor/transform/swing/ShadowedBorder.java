/*
 * Implements a border that draws a one-pixel outline and a three-step shadow fading off to the
 * right and below. The insets reserve one pixel for the outline plus SHADOW pixels on the right
 * and bottom.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A thin line around a component with a soft shadow below and to the right, as popups and tool
 * tips show it.
 */
public class ShadowedBorder extends AbstractBorder {

	private static final int SHADOW = 3;
	private final Color lineColor;

	public ShadowedBorder() {
		this(Color.gray);
	}

	public ShadowedBorder(Color lineColor) {
		this.lineColor = lineColor;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color old = g.getColor();
		// The outline covers the area minus the shadow: with a width of 100 it spans x to x+96,
		// and the shadow fills x+97 to x+99.
		int w = width - SHADOW;
		int h = height - SHADOW;
		g.setColor(lineColor);
		g.drawRect(x, y, w - 1, h - 1);
		for (int i = 0; i < SHADOW; i++) {
			// Each shadow step further out is more transparent: alpha 60, then 42, then 24.
			g.setColor(new Color(0, 0, 0, 60 - i * 18));
			// Each shadow line starts SHADOW+i pixels in from the corner, so the shadow looks
			// offset from the outline.
			g.drawLine(x + w + i, y + SHADOW + i, x + w + i, y + h + i);
			g.drawLine(x + SHADOW + i, y + h + i, x + w + i - 1, y + h + i);
		}
		g.setColor(old);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(1, 1, 1 + SHADOW, 1 + SHADOW);
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		insets.top = 1;
		insets.left = 1;
		insets.bottom = 1 + SHADOW;
		insets.right = 1 + SHADOW;
		return insets;
	}

	public boolean isBorderOpaque() {
		// Not opaque, because the shadow is translucent and the corners are left undrawn.
		return false;
	}
}
