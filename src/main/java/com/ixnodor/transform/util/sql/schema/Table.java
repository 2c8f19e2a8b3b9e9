/*
 * Describes one table: its name, an optional schema and catalog, and ordered lists of columns and
 * indexes. Identity for equals and hashing is the name plus schema, with an empty schema treated
 * the same as none. The key-column accessors and getColumn scan the column list in order.
 */
package com.ixnodor.transform.util.sql.schema;

import com.ixnodor.transform.util.IOUtil;

import java.util.ArrayList;
import java.util.List;

public class Table {
	/**
	 * An empty schema string is stored as null, so getQualifiedName and equals treat "" and null
	 * alike; the catalog is stored as given and takes no part in equality.
	 */
	public Table(String name, String schema, String catalog) {
		this.name = name;
		if (schema != null && schema.length() > 0) {
			this.schema = schema;
		}
		this.catalog = catalog;
		this.columns = new ArrayList();
		this.indexes = new ArrayList();
	}

	public void setColumns(List columns) {
		this.columns = columns;
	}

	public void addColumn(Column col) {
		columns.add(col);
	}

	public void addIndex(Index index) {
		this.indexes.add(index);
	}

	/**
	 * With schema "HR" and name "EMP" this returns "HR.EMP"; with no schema it returns just "EMP".
	 */
	public String getQualifiedName() {
		return schema == null ? name : new StringBuffer(String.valueOf(schema)).append(".").append(name).toString();
	}

	/**
	 * Returns a new array in column order, which is empty when no column is a primary key.
	 */
	public Column[] getPrimaryKeyColumns() {
		List pkfields = new ArrayList();
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			if (col.isPrimaryKey()) {
				pkfields.add(col);
			}
		}
		Column[] field = (Column[]) pkfields.toArray(new Column[pkfields.size()]);
		return field;
	}

	public Column[] getForeignKeyColumns() {
		List fkfields = new ArrayList();
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			if (col.isForeignKey()) {
				fkfields.add(col);
			}
		}
		Column[] field = (Column[]) fkfields.toArray(new Column[fkfields.size()]);
		return field;
	}

	public String toString() {
		String lf = IOUtil.LINE_SEPARATOR;
		String toRet = new StringBuffer("table name=").append(name).append(" schema = ").append(schema).append(lf).toString();
		for (int i = 0; i < columns.size(); i++) {
			toRet = new StringBuffer(String.valueOf(toRet)).append("     ").append(columns.get(i).toString()).append(lf).toString();
		}
		return toRet;
	}

	public String getSchema() {
		return this.schema;
	}

	public String getName() {
		return this.name;
	}

	public List getColumns() {
		return columns;
	}

	public List getIndexes() {
		return indexes;
	}

	/**
	 * Returns the first column with exactly this name, or null when none matches.
	 */
	public Column getColumn(String name) {
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			if (col.getName().equals(name)) {
				return col;
			}
		}
		return null;
	}

	/**
	 * Hashes the name only, which stays consistent with equals because equal tables always share a
	 * name.
	 */
	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * Non-Table arguments, including null, are unequal; Table arguments go to the typed overload.
	 */
	public boolean equals(Object table) {
		if (table instanceof Table)
			return equals((Table)table);
		return false;		
	}

	/**
	 * Names and schemas are compared case-sensitively, and a null argument throws here.
	 */
	public boolean equals(Table table) {
		if (this.name.equals(table.getName())) {
			if (this.schema == null) {
				if (table.schema == null) {
					return true;
				} else {
					return false;
				}
			} else if (this.schema.equals(table.schema)) {
				return true;
			}
		}
		return false;
	}
	String name;

	String schema;

	String catalog;

	List columns;

	List indexes;
}
