/*
 * Supplies an icon that only takes up space: paintIcon draws nothing, and the size is whatever the
 * constructor was given, with DEFAULT as one shared 16 by 16 instance.
 */
package com.ixnodor.transform.swing.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that paints nothing; it keeps the place of an icon, e.g. to align menu items.
 */
public class EmptyIcon implements Icon {

	/** A 16 x 16 blank icon. */
	public static final EmptyIcon DEFAULT = new EmptyIcon(16, 16);

	private final int width;
	private final int height;

	public EmptyIcon(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}
}
