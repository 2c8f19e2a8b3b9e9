/*
 * Reads catalog, schema and table names, and one table's full structure, from a connection's
 * DatabaseMetaData. Every metadata ResultSet is closed in a finally block. getTable runs its
 * queries in order: columns, then primary keys, then imported keys, so that the key passes can
 * find the columns the first pass created.
 */
package com.ixnodor.transform.util.sql.schema;

import com.ixnodor.transform.util.sql.SQLType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the catalogs, schemas and tables of a database from its JDBC metadata.
 */
public class JDBCUtil {

	/** @return the names of the catalogs. */
	public static List getCatalogs(Connection con) throws SQLException {
		List catalogs = new ArrayList();
		ResultSet rs = con.getMetaData().getCatalogs();
		try {
			while (rs.next()) {
				// Column 1 of the catalogs result is the catalog name.
				catalogs.add(rs.getString(1));
			}
		} finally {
			rs.close();
		}
		return catalogs;
	}

	/**
	 * @return the names of the schemas, as lists by the name of their catalog; a schema the driver
	 * names no catalog for (PostgreSQL names none) is of the connection's catalog; "" for the
	 * schemas outside catalogs.
	 */
	public static Map getSchemas(Connection con) throws SQLException {
		Map schemas = new LinkedHashMap();
		String current = con.getCatalog();
		ResultSet rs = con.getMetaData().getSchemas();
		try {
			// Some drivers return only the schema-name column; with fewer than two columns every
			// schema falls back to the connection's catalog.
			boolean hasCatalogColumn = rs.getMetaData().getColumnCount() >= 2;
			while (rs.next()) {
				String schema = rs.getString(1);
				String catalog = hasCatalogColumn ? rs.getString(2) : null;
				if (catalog == null) {
					// E.g. schema "public" with no catalog, on a connection whose catalog is
					// "db1", is listed under "db1"; it is listed under "" when the connection has
					// no catalog.
					catalog = current == null ? "" : current;
				}
				// Catalogs keep the order in which they were first seen, because the map is a
				// LinkedHashMap.
				List list = (List) schemas.get(catalog);
				if (list == null) {
					list = new ArrayList();
					schemas.put(catalog, list);
				}
				list.add(schema);
			}
		} finally {
			rs.close();
		}
		return schemas;
	}

	/**
	 * @param catalog null for any catalog
	 * @param schema null for any schema
	 * @param pattern the names to list, with the wildcards '%' and '_'
	 * @return the names of the tables and views that match.
	 */
	public static List getTables(Connection con, String catalog, String schema, String pattern)
			throws SQLException {
		List tables = new ArrayList();
		// Only TABLE and VIEW entries are listed; a null catalog or schema does not narrow the
		// search.
		ResultSet rs = con.getMetaData().getTables(catalog, schema, pattern, new String[] { "TABLE", "VIEW" });
		try {
			while (rs.next()) {
				tables.add(rs.getString("TABLE_NAME"));
			}
		} finally {
			rs.close();
		}
		return tables;
	}

	/**
	 * @return the table with its columns, primary key and foreign keys.
	 */
	public static Table getTable(Connection con, String catalog, String schema, String name) throws SQLException {
		DatabaseMetaData meta = con.getMetaData();
		Table table = new Table(name, schema, catalog);
		ResultSet rs = meta.getColumns(catalog, schema, name, "%");
		try {
			while (rs.next()) {
				SQLType type = null;
				try {
					type = SQLType.valueOf(rs.getInt("DATA_TYPE"));
				} catch (IllegalArgumentException e) {
					// a type of the database's own (PostgreSQL's uuid, jsonb): known by its name alone
				}
				Column col = new Column(rs.getString("COLUMN_NAME"), type);
				col.setDbTypeName(rs.getString("TYPE_NAME"));
				// getInt returns 0 for SQL NULL, so a missing size or scale is stored as 0.
				col.setSqlColumnLength(rs.getInt("COLUMN_SIZE"));
				col.setSqlDecimalLength(rs.getInt("DECIMAL_DIGITS"));
				// columnNullableUnknown counts as nullable; only an explicit columnNoNulls clears
				// the flag.
				col.setNullable(rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
				col.setDescription(rs.getString("REMARKS"));
				table.addColumn(col);
			}
		} finally {
			rs.close();
		}
		rs = meta.getPrimaryKeys(catalog, schema, name);
		try {
			while (rs.next()) {
				// A key column that the first pass did not create is skipped; a composite key
				// marks each of its columns.
				Column col = table.getColumn(rs.getString("COLUMN_NAME"));
				if (col != null) {
					col.setPrimaryKey(true);
				}
			}
		} finally {
			rs.close();
		}
		rs = meta.getImportedKeys(catalog, schema, name);
		try {
			while (rs.next()) {
				// Each imported-key row describes one column pair, so a multi-column foreign key
				// marks each of its columns separately; a column in two foreign keys keeps the
				// values of the last row read.
				Column col = table.getColumn(rs.getString("FKCOLUMN_NAME"));
				if (col != null) {
					col.setForeignKey(true);
					col.setForeignKeyTable(rs.getString("PKTABLE_NAME"));
					col.setForeignKeyColumn(rs.getString("PKCOLUMN_NAME"));
					col.setForeignKeyConstraintName(rs.getString("FK_NAME"));
				}
			}
		} finally {
			rs.close();
		}
		return table;
	}
}
