/*
 * Border that also picks a resize cursor for a mouse event.
 */
package com.ixnodor.transform.swing.layout;

import java.awt.event.MouseEvent;

import javax.swing.border.Border;

public interface ResizableBorder extends Border {
	public int getResizeCursor(MouseEvent e);
}
