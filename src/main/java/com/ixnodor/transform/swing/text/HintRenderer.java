/*
 * Paints one hint into the given box, which spans nLines lines.
 */
package com.ixnodor.transform.swing.text;

import java.awt.Component;
import java.awt.Graphics;

public interface HintRenderer {
	public void paint(Component c, Graphics g, int x, int y, int width, int height, int nLines, Object hint);

}
