/*
 * Searches the table's cells as their toString text, left to right and row by row, starting from
 * the lead cell and wrapping at the end, so each cell is looked at once per call. It uses
 * ignoreCase and controlDown from FindAction and selects the first match with changeSelection.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.FindAction;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.Position;

/**
 * Incremental search in a table: selects the next cell, row by row, whose value contains the
 * search string.
 */
public class TableFindAction extends FindAction {

	protected boolean changed(JComponent comp, String searchString, Position.Bias bias) {
		JTable table = (JTable) comp;
		int rows = table.getRowCount();
		int columns = table.getColumnCount();
		int cells = rows * columns;
		if (cells == 0) {
			return false;
		}
		// With no lead row or column, the search starts from index 0.
		int row = Math.max(table.getSelectionModel().getLeadSelectionIndex(), 0);
		int column = Math.max(table.getColumnModel().getSelectionModel().getLeadSelectionIndex(), 0);
		int increment = bias == Position.Bias.Backward ? -1 : 1;
		// Cells are numbered row * columns + column: with 3 columns, lead cell (1,2) and a forward
		// bias the start is 6, which is cell (2,0); a null bias starts on the lead cell itself.
		int start = (row * columns + column + (bias == null ? 0 : increment) + cells) % cells;
		String search = ignoreCase ? searchString.toUpperCase() : searchString;
		int cell = start;
		do {
			int r = cell / columns;
			int c = cell % columns;
			Object value = table.getValueAt(r, c);
			String text = value == null ? "" : value.toString();
			if (ignoreCase) {
				text = text.toUpperCase();
			}
			if (text.indexOf(search) != -1) {
				// controlDown makes this a toggle of the cell rather than a new single selection.
				table.changeSelection(r, c, controlDown, false);
				return true;
			}
			cell = (cell + increment + cells) % cells;
		} while (cell != start);
		return false;
	}
}
