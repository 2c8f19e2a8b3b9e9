/*
 * Paints an etched border as two one-pixel rounded rectangles in the highlight and shadow colours,
 * one pixel apart, keeping EtchedBorder's colours, etch type and insets.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.border.EtchedBorder;

/**
 * An etched border whose corners are rounded with the given radius.
 */
public class EtchedRoundedBorder extends EtchedBorder {

	private int corner = 6;

	public EtchedRoundedBorder() {
		super(LOWERED);
	}

	/**
	 * @param etchType EtchedBorder.RAISED or LOWERED
	 */
	public EtchedRoundedBorder(int etchType) {
		super(etchType);
	}

	public EtchedRoundedBorder(int etchType, Color highlight, Color shadow) {
		super(etchType, highlight, shadow);
	}

	public int getCorner() {
		return corner;
	}

	/** @param corner the radius of the corners in pixels */
	public void setCorner(int corner) {
		this.corner = corner;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// A copy of the graphics, so the antialiasing hint and the colours set here do not leak
		// into the component's later painting.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// drawRoundRect takes the arc's diameter, hence twice the radius.
			int arc = corner * 2;
			g2.setColor(etchType == LOWERED ? getShadowColor(c) : getHighlightColor(c));
			// Each rectangle is two pixels narrower so the second, shifted by one, still ends
			// inside the width; LOWERED draws the shadow outside and the highlight inside, RAISED
			// the reverse.
			g2.drawRoundRect(x, y, width - 2, height - 2, arc, arc);
			g2.setColor(etchType == LOWERED ? getHighlightColor(c) : getShadowColor(c));
			g2.drawRoundRect(x + 1, y + 1, width - 2, height - 2, arc, arc);
		} finally {
			g2.dispose();
		}
	}
}
