package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.util.StringUtils;

/** This class is used for objects which require to have columns defined
 * for them.
 */
public class UIColumnInfo {

	private int columns;
	String columnWidths;

	public UIColumnInfo() {
	}

	public UIColumnInfo(int columns) {
		this.columns = columns;
	}

	/** Get the number of columns
	 */
	public int getColumns() {
		return columns;
	}

	/** Set the number of columns
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}

	public String getColumnWidthStr() {
		return columnWidths;
	}

	/** Get the widths of the columns. The array has two entries per column;
	 * entries whose width has not been specified are null.
	 */
	public String[] getColumnWidths() {
		// Two slots per column, e.g. 3 columns give 6 entries. Widths past that are dropped, and
		// empty ones stay null.
		String[] columns = new String[(this.columns * 2)];

		if (this.columnWidths != null) {
			// Entries map by position onto the stored comma list.
			String[] widthArray = StringUtils.split(this.columnWidths, ",");

			for (int i = 0; i < widthArray.length && i < columns.length; i++) {
				String width = widthArray[i];

				if (!com.ixnodor.transform.util.StringUtils.isEmpty(width)) {
					columns[i] = width;
				}
			}
		}

		return columns;
	}

	/**
	 * Set the column widths. They are stored as a comma separated string;
	 * if no width is specified the stored value is null.
	 */
	public void setColumnWidths(String[] columnWidths) {
		// columnWidths must be non-null. Empty entries keep their comma so positions survive, e.g.
		// {"10", "", "20"} is stored as "10,,20", and an all-empty array stores null.
		boolean valueSet = false;
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < columnWidths.length; i++) {
			final String columnWidth = columnWidths[i];

			if (i != 0) {
				buffer.append(",");
			}

			if (!com.ixnodor.transform.util.StringUtils.isEmpty(columnWidth)) {
				valueSet = true;
				buffer.append(columnWidth);
			}
		}

		if (valueSet) {
			this.columnWidths = buffer.toString();
		}
		else {
			this.columnWidths = null;
		}
	}

	/**
	 * Empty input is stored as null, matching the array setter.
	 */
	public void setColumnWidths(String string) {
		if (StringUtils.isEmpty(string)) {
			this.columnWidths = null;
		}
		else {
			this.columnWidths = string;
		}
	}
}
