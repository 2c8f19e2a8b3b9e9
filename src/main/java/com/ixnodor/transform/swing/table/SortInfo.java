/*
 * An immutable pair of a column index and a direction; nothing checks the index against any table.
 */
package com.ixnodor.transform.swing.table;

/**
 * The column a table is sorted by, and in which direction; column -1 means unsorted.
 */
public class SortInfo {

	private final int sortColumn;
	private final boolean ascending;

	public SortInfo(int sortColumn, boolean ascending) {
		this.sortColumn = sortColumn;
		this.ascending = ascending;
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public boolean isAscending() {
		return ascending;
	}
}
