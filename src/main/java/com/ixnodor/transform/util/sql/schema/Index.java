/*
 * Groups a name, its table and an ordered list of columns, which SQLGenerator reads to write
 * CREATE INDEX and DROP INDEX statements.
 */
package com.ixnodor.transform.util.sql.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An index on columns of a table.
 */
public class Index {

	private final String name;
	private final Table table;
	/**
	 * Columns are kept in the order they were added, and duplicates are allowed.
	 */
	private final List columns = new ArrayList();

	public Index(String name, Table table) {
		this.name = name;
		this.table = table;
	}

	public String getName() {
		return name;
	}

	public Table getTable() {
		return table;
	}

	public void addColumn(Column column) {
		columns.add(column);
	}

	/** @return the columns, in the order they were added. */
	public Iterator getColumnIterator() {
		return columns.iterator();
	}
}
