/*
 * Paints each tab as a polygon with a slanted leading edge, filled white when selected and light
 * gray otherwise, and outlined in the inherited line colour. Tabs are widened by the slant so the
 * text keeps the room the basic layout gave it.
 */
package com.ixnodor.transform.swing.tab;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

/**
 * Tabs drawn like the document tabs of Visual Studio 2005: each tab has a slanted edge on its
 * leading side and overlaps the one before it; the selected tab is white and drawn in front.
 */
public class VisualStudio2005TabbedPaneUI extends PlainTabbedPaneUI {

	/**
	 * Horizontal run of the slanted edge, in pixels.
	 */
	private static final int SLANT = 8;

	protected int calculateTabWidth(int tabPlacement, int tabIndex, java.awt.FontMetrics metrics) {
		// Adds the slant to the width the basic UI measures, so the slant does not cover the text.
		return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + SLANT;
	}

	/**
	 * For any placement but BOTTOM the slant rises from the bottom left: x 0, w 60, h 20 gives
	 * (0,20), (8,0), (59,0), (59,20). BOTTOM is mirrored, slanting down from (0,0) to (8,19).
	 */
	private Polygon shape(int tabPlacement, int x, int y, int w, int h) {
		Polygon p = new Polygon();
		if (tabPlacement == BOTTOM) {
			p.addPoint(x, y);
			p.addPoint(x + SLANT, y + h - 1);
			p.addPoint(x + w - 1, y + h - 1);
			p.addPoint(x + w - 1, y);
		} else {
			p.addPoint(x, y + h);
			p.addPoint(x + SLANT, y);
			p.addPoint(x + w - 1, y);
			p.addPoint(x + w - 1, y + h);
		}
		return p;
	}

	protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
			boolean isSelected) {
		Graphics2D g2 = (Graphics2D) g;
		// Sets the hint on the Graphics it was handed, not on a copy, so it stays in force for
		// what is painted with it afterwards.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// White marks the selected tab; the others get a light gray.
		g2.setColor(isSelected ? Color.white : new Color(0xEC, 0xEC, 0xEC));
		g2.fillPolygon(shape(tabPlacement, x, y, w, h));
	}

	protected void paintTabBorder(Graphics g, int tabPlacement, int tabIndex, int x, int y, int w, int h,
			boolean isSelected) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(lineColor());
		g2.drawPolygon(shape(tabPlacement, x, y, w, h));
	}
}
