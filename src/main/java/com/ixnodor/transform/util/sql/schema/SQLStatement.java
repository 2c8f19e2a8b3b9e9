/*
 * Holds one SQL statement's text, unchanged, for whoever runs it later.
 */
package com.ixnodor.transform.util.sql.schema;

/**
 * A statement of a schema that is run as written, after its tables are created.
 */
public class SQLStatement {

	private final String sql;

	public SQLStatement(String sql) {
		this.sql = sql;
	}

	public String getSQL() {
		return sql;
	}
}
