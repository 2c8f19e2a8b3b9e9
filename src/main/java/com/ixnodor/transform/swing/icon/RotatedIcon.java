/*
 * Wraps another icon and paints it turned by 90 degrees, so the width and height it reports are
 * the wrapped icon's height and width.
 */
package com.ixnodor.transform.swing.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * An icon turned by a quarter, for the vertical tabs and tool bars: clockwise, or else
 * counter-clockwise. Its width and height are those of the icon swapped.
 */
public class RotatedIcon implements Icon {

	private final Icon icon;
	private final boolean clockwise;

	public RotatedIcon(Icon icon, boolean clockwise) {
		this.icon = icon;
		this.clockwise = clockwise;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Transforms a copy of the graphics so the translate and rotate never reach the caller's
		// Graphics, and disposes the copy in finally even if the wrapped icon throws.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (clockwise) {
				// Clockwise moves the origin to the top right corner: a 16 wide, 24 high icon
				// painted at (0,0) covers x 0 to 24 and y 0 to 16.
				g2.translate(x + getIconWidth(), y);
				g2.rotate(Math.PI / 2);
			} else {
				// Counter-clockwise moves the origin to the bottom left corner instead, so the
				// icon's top edge ends up on the left.
				g2.translate(x, y + getIconHeight());
				g2.rotate(-Math.PI / 2);
			}
			icon.paintIcon(c, g2, 0, 0);
		} finally {
			g2.dispose();
		}
	}

	public int getIconWidth() {
		return icon.getIconHeight();
	}

	public int getIconHeight() {
		return icon.getIconWidth();
	}
}
