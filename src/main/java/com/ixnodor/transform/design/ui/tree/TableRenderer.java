package com.ixnodor.transform.design.ui.tree;

import java.awt.Dimension;

import javax.swing.JTable;

/**
 * A simple JTable whose preferred size is the sum of its column widths and
 * row heights.
 */
class TableRenderer extends JTable {

	TableRenderer() {
		super();
		// Keep the real column and row sizes.
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setIntercellSpacing(new Dimension(10, 5));
	}

	/**
	 * Each column adds its width plus the column margin, and one pixel is removed from each total:
	 * two 50-wide columns with margin 10 give 119.
	 */
	public Dimension getPreferredSize() {
		int width = 0;
		int i = 0;
		for (i = 0; i < getColumnCount(); i++) {
			width += getColumnModel().getColumn(i).getWidth() + getColumnModel().getColumnMargin();
		}

		int height = 0;
		for (i = 0; i < getRowCount(); i++) {
			height += getRowHeight(i);
		}
		return new Dimension(width - 1, height - 1);
	}

}
