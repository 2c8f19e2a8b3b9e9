/*
 * Extends the TableLayout of the info.clearthought library without changing its behaviour, so
 * panels can refer to the layout through this package.
 */
package com.ixnodor.transform.swing;

/**
 * The table layout of the Designer's panels: columns and rows sized in pixels, as fractions, or
 * as FILL and PREFERRED, with components placed by "column, row" or "col1, row1, col2, row2"
 * constraints. The layout work is done by the served table-layout library.
 */
public class TableLayout extends info.clearthought.layout.TableLayout {

	private static final long serialVersionUID = 1L;

	public TableLayout() {
		super();
	}

	/**
	 * @param size the column sizes in size[0] and the row sizes in size[1]
	 */
	public TableLayout(double[][] size) {
		super(size);
	}

	/**
	 * The column and row sizes are given as separate arrays instead of one two-row array.
	 */
	public TableLayout(double[] columns, double[] rows) {
		super(columns, rows);
	}
}
