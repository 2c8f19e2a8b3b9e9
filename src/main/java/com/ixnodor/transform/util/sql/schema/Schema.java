/*
 * Holds a schema's tables in insertion order, plus extra SQL statements kept apart from the table
 * definitions. A lazily built map from table name to table backs the foreign-key analysis in
 * getRootTables and prepareForeignTableMap. Every add method for tables clears that cached map so
 * it is rebuilt on next use. Changes made directly to the list returned by getTables do not clear
 * it.
 */
package com.ixnodor.transform.util.sql.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Schema extends Exception {
	public Schema() {
	}

	public Schema(Table[] tables) {
		addTables(tables);
	}

	public Schema(List tables) {
		addTables(tables);
	}

	public void addTable(Table table) {
		this.tables.add(table);
		allTables = null;
	}

	public void addSQLStatement(SQLStatement sql) {
		this.sqlStatements.add(sql);
	}

	public List getSQLStatements() {
		return sqlStatements;
	}

	public void addTables(List tables) {
		this.tables.addAll(tables);
		allTables = null;
	}

	public void addTables(Table[] tables) {
		this.tables.addAll(Arrays.asList(tables));
		allTables = null;
	}

	public List getTables() {
		return this.tables;
	}

	/**
	 * Scans linearly and returns the first table whose name matches exactly, or null when none
	 * matches; a null name throws because equals is called on it.
	 */
	public Table getTable(String name) {
		for (int i = 0; i < tables.size(); i++) {
			Table table = (Table) tables.get(i);
			if (name.equals(table.getName())) {
				return table;
			}
		}
		return null;
	}

	public List getTableNames() {
		List tableNames = new ArrayList();
		for (int i = 0; i < tables.size(); i++) {
			Table table = (Table) tables.get(i);
			tableNames.add(table.getName());
		}
		return tableNames;
	}
        
	/**
	 * A table is a root when none of its foreign keys points to a different table in this schema.
	 * References to itself and to names not in the schema do not count. For example, ORDERS with a
	 * key to CUSTOMER is not a root when CUSTOMER is present, while EMP with a key only to EMP is
	 * a root.
	 */
	public List getRootTables() {
		Map allTables = getAllTablesMap();
		List rootTables = new ArrayList();
		for (int i = 0; i < tables.size(); i++) {
			Table table = (Table) tables.get(i);
			if (allTables.containsKey(table.getName())) {
				boolean hasParent = false;
				Column[] columns = table.getForeignKeyColumns();
				for (int j = 0; j < columns.length; j++) {
					Column col = columns[j];
					String fTableName = col.getForeignKeyTable();
					Object mappedTable = allTables.get(fTableName);
					if (mappedTable != null && mappedTable != table) {
						hasParent = true;
						break;
					}
				}
				if (!hasParent) {
					rootTables.add(table);
				}
			}
		}
		return rootTables;
	}
	/*
	 * Maps each referenced table name to the set of tables whose foreign keys
	 * refer to it.
	 */
	public Map prepareForeignTableMap() {
		// Walks the cached map rather than the list, so when two tables share a name only the
		// later one contributes. Keys may name tables that are not in the schema.
		Map allTables = getAllTablesMap();
		Map fTableMap = new HashMap();
		Iterator it = allTables.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Table table = (Table) allTables.get(key);
			Column[] columns = table.getForeignKeyColumns();
			for (int i = 0; i < columns.length; i++) {
				Column col = columns[i];
				String fTableName = col.getForeignKeyTable();
				Set fTables = (Set) fTableMap.get(fTableName);
				if (fTables == null) {
					fTables = new HashSet();
					fTableMap.put(fTableName, fTables);
				}
				// The set relies on Table.equals and hashCode, so two referencing tables with the
				// same name and schema count once.
				fTables.add(table);
			}
		}
		return fTableMap;
	}

	/**
	 * Later tables overwrite earlier ones with the same name, so the map can hold fewer entries
	 * than the list.
	 */
	public Map prepareAllTablesMap() {
		Map allTables = new HashMap();
		for (int i = 0; i < this.tables.size(); i++) {
			Table table = (Table) this.tables.get(i);
			allTables.put(table.getName(), table);
		}
		return allTables;
	}

	private Map getAllTablesMap() {
		if (allTables == null) {
			allTables = prepareAllTablesMap();
		}
		return allTables;
	}
	
	List tables;

	List sqlStatements;

	/**
	 * Cache for getAllTablesMap; null means it must be rebuilt.
	 */
	transient Map allTables;

	{
		tables = new ArrayList();
		sqlStatements = new ArrayList();
	}
}
