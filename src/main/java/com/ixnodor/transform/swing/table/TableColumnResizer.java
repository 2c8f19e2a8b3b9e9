/*
 * Adds column resizing by dragging inside the table body, as a mouse listener registered on the
 * table. mouseMoved switches the cursor whenever the mouse enters or leaves a zone MARGIN pixels
 * wide around a column edge; mousePressed in such a zone picks the column, mouseDragged sets its
 * width, and mouseReleased ends the drag. Call remove to detach the listener again.
 */
package com.ixnodor.transform.swing.table;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableColumn;

/**
 * Lets the user change the width of a table column by dragging the right edge of its cells, not
 * only of its header.
 */
public class TableColumnResizer extends MouseInputAdapter {

	/**
	 * One shared instance, since mouseMoved recognises the resize cursor by identity.
	 */
	public static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);

	/** How near the edge, in pixels, the mouse must be. */
	private static final int MARGIN = 3;

	private final JTable table;
	private int mouseXOffset;
	private TableColumn resizingColumn;
	/**
	 * The cursor to put back at the next swap; starting as the resize cursor makes the first swap
	 * show it and keep the table's own cursor here.
	 */
	private Cursor otherCursor = resizeCursor;

	public TableColumnResizer(JTable table) {
		this.table = table;
		table.addMouseListener(this);
		table.addMouseMotionListener(this);
	}

	/** Stops listening to the table. */
	public void remove() {
		table.removeMouseListener(this);
		table.removeMouseMotionListener(this);
	}

	private TableColumn getResizingColumn(Point p) {
		// Clamped to row 0 so a point below the last row still gives a cell rectangle whose x
		// range can be tested.
		int row = Math.max(table.rowAtPoint(p), 0);
		int column = table.columnAtPoint(p);
		if (column == -1) {
			return null;
		}
		Rectangle r = table.getCellRect(row, column, true);
		// Near the right edge the column itself is resized: with a cell at x 100 and width 80 that
		// means p.x from 177.
		if (p.x >= r.x + r.width - MARGIN) {
			return table.getColumnModel().getColumn(column);
		}
		// Near the left edge the column before it is resized, for example p.x up to 103; the first
		// column has no left neighbour.
		if (p.x <= r.x + MARGIN && column > 0) {
			return table.getColumnModel().getColumn(column - 1);
		}
		return null;
	}

	public void mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		resizingColumn = getResizingColumn(p);
		if (resizingColumn != null && resizingColumn.getResizable()) {
			// Stores where the mouse sits relative to the current width: pressing at 180 on a
			// column 80 wide gives offset 100, so dragging to 200 makes it 100 wide.
			mouseXOffset = p.x - resizingColumn.getWidth();
			// Marks the press consumed so listeners that check it leave the event alone.
			e.consume();
		} else {
			resizingColumn = null;
		}
	}

	private void swapCursor() {
		Cursor tmp = table.getCursor();
		table.setCursor(otherCursor);
		otherCursor = tmp;
	}

	public void mouseMoved(MouseEvent e) {
		// Swaps only when being in a resize zone and showing the resize cursor disagree, so the
		// two cursors toggle in step.
		if ((getResizingColumn(e.getPoint()) != null) != (table.getCursor() == resizeCursor)) {
			swapCursor();
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (resizingColumn == null) {
			return;
		}
		int newWidth = e.getX() - mouseXOffset;
		// Drags to zero or negative widths are ignored.
		if (newWidth > 0) {
			resizingColumn.setPreferredWidth(newWidth);
			// Both widths are set, and doLayout lets the table fit the other columns according to
			// its auto-resize mode.
			resizingColumn.setWidth(newWidth);
			table.doLayout();
		}
		e.consume();
	}

	public void mouseReleased(MouseEvent e) {
		// Ends the drag; later drags do nothing until the next press on an edge.
		resizingColumn = null;
	}
}
