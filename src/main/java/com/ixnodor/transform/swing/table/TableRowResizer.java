/*
 * Adds row resizing by dragging a row's edge, as a mouse listener registered on the table.
 * mouseMoved switches to the resize cursor inside a zone MARGIN pixels wide around a row edge;
 * mousePressed there picks the row, mouseDragged sets its height, and mouseReleased ends the drag.
 * Call remove to detach the listener.
 */
package com.ixnodor.transform.swing.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;

/**
 * Lets the user change the height of a table row by dragging its lower edge.
 */
public class TableRowResizer extends MouseInputAdapter {

	/**
	 * One shared instance, since mouseMoved recognises the resize cursor by identity.
	 */
	public static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);

	/** How near the edge, in pixels, the mouse must be. */
	private static final int MARGIN = 3;

	private final JTable table;
	private int mouseYOffset;
	private int resizingRow = -1;
	/**
	 * The cursor to put back at the next swap; starting as the resize cursor makes the first swap
	 * show it.
	 */
	private Cursor otherCursor = resizeCursor;

	public TableRowResizer(JTable table) {
		this.table = table;
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
	}

	/** Stops listening to the table. */
	public void remove() {
		table.removeMouseListener(this);
		table.removeMouseMotionListener(this);
	}

	private int getResizingRow(Point p) {
		int row = table.rowAtPoint(p);
		if (row == -1) {
			return -1;
		}
		// Clamped to column 0 so a point right of the last column still gives a cell rectangle.
		int col = Math.max(table.columnAtPoint(p), 0);
		java.awt.Rectangle r = table.getCellRect(row, col, true);
		// Near the bottom edge this row is resized; near the top edge, the row above it.
		if (p.y >= r.y + r.height - MARGIN) {
			return row;
		}
		if (p.y <= r.y + MARGIN && row > 0) {
			return row - 1;
		}
		return -1;
	}

	public void mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		resizingRow = getResizingRow(p);
		// A press away from an edge has left resizingRow at -1, so later drags are ignored.
		if (resizingRow >= 0) {
			// Offset from the current height: pressing at y 58 on a row 20 high gives 38, so
			// dragging to y 70 makes the row 32 high.
			mouseYOffset = p.y - table.getRowHeight(resizingRow);
			e.consume();
		}
	}

	private void swapCursor() {
		Cursor tmp = table.getCursor();
		table.setCursor(otherCursor);
		otherCursor = tmp;
	}

	public void mouseMoved(MouseEvent e) {
		if ((getResizingRow(e.getPoint()) >= 0) != (table.getCursor() == resizeCursor)) {
			swapCursor();
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (resizingRow < 0) {
			return;
		}
		int newHeight = e.getY() - mouseYOffset;
		if (newHeight > 0) {
			// Sets the height of this row only; other rows keep theirs.
			table.setRowHeight(resizingRow, newHeight);
		}
		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
		resizingRow = -1;
	}
}
