/*
 * Implements a border that draws a one-pixel line on any set of sides, chosen by a bit mask.
 * paintBorder and getBorderInsets read the same mask, so each drawn side reserves exactly one
 * pixel and an undrawn side reserves none.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;

/**
 * A one-pixel line on chosen sides of a component. The sides are a sum of TOP (1), LEFT (2),
 * BOTTOM (4) and RIGHT (8): 4 draws the bottom line only, 15 all four.
 */
public class SimpleLineBorder extends AbstractBorder {

	public static final int TOP = 1;
	public static final int LEFT = 2;
	public static final int BOTTOM = 4;
	public static final int RIGHT = 8;
	public static final int ALL = TOP | LEFT | BOTTOM | RIGHT;

	private int sides;
	private Color lineColor;

	public SimpleLineBorder(Color lineColor) {
		this(ALL, lineColor);
	}

	/**
	 * sides is not checked, so bits outside ALL are ignored when painting and insetting.
	 */
	public SimpleLineBorder(int sides, Color lineColor) {
		this.sides = sides;
		this.lineColor = lineColor;
	}

	/**
	 * Draws the line on one side only.
	 * @param side SwingConstants.TOP, LEFT, BOTTOM or RIGHT
	 */
	public void setSide(int side) {
		switch (side) {
		case SwingConstants.TOP:
			sides = TOP;
			break;
		case SwingConstants.LEFT:
			sides = LEFT;
			break;
		case SwingConstants.BOTTOM:
			sides = BOTTOM;
			break;
		case SwingConstants.RIGHT:
			sides = RIGHT;
			break;
		default:
			sides = ALL;
		}
	}

	public int getSides() {
		return sides;
	}

	public void setSides(int sides) {
		this.sides = sides;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color old = g.getColor();
		// Without a colour, the line is drawn in gray.
		g.setColor(lineColor != null ? lineColor : Color.gray);
		if ((sides & TOP) != 0) {
			// The last pixel is width - 1, so the line stays inside the component's bounds.
			g.drawLine(x, y, x + width - 1, y);
		}
		if ((sides & LEFT) != 0) {
			g.drawLine(x, y, x, y + height - 1);
		}
		if ((sides & BOTTOM) != 0) {
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		}
		if ((sides & RIGHT) != 0) {
			g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
		}
		// Restores the caller's colour, because the Graphics is shared with the rest of the paint.
		g.setColor(old);
	}

	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		// For sides 5 (TOP and BOTTOM) the insets are 1, 0, 1, 0.
		insets.top = (sides & TOP) != 0 ? 1 : 0;
		insets.left = (sides & LEFT) != 0 ? 1 : 0;
		insets.bottom = (sides & BOTTOM) != 0 ? 1 : 0;
		insets.right = (sides & RIGHT) != 0 ? 1 : 0;
		return insets;
	}
}
