/*
 * Derives the next key for a table column by reading the column's current maximum on a pooled
 * connection and adding one, keeping no state between calls. The connection is released whether or
 * not the query succeeds, and SQL failures are wrapped under code SRT631.
 */
package com.ixnodor.transform.runtime.keygen;

import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MonotonicKeyGenerator implements KeyGenerator {
	static final int START_KEY_VALUE = 1;
	ConnectionPool connectionPool;

	public MonotonicKeyGenerator(ConnectionPool connectionPool) {
		this.connectionPool = connectionPool;
	}
	
	public String getNextString(KeyGeneratorInfo info) throws KeyGenerationException {
		return String.valueOf(getNextLong(info));
	}
	
	public int getNextInt(KeyGeneratorInfo info) throws KeyGenerationException {
		return (int) getNextLong(info);
	}
	
	public boolean hasFreeKeys(KeyGeneratorInfo keyGeneratorInfo) {
		return false;
	}
	
	public long getNextLong(KeyGeneratorInfo info) throws KeyGenerationException {
		try {
			Connection con = connectionPool.getConnection();
			try {
				long currentMaxKey = getCurrentMaxKey(con, info.tableName, info.columnName);
				// On an empty table max() yields SQL NULL, which getLong reads as 0, so the first
				// key is 1.
				return currentMaxKey + 1;
			} catch (SQLException e) {
				throw e;
			} finally {
				connectionPool.releaseConnection(con);
			}
		} catch (SQLException e) {
			throw KeyGenerationException.createKeyGenerationExceptionFormatted("SRT631", new Object[]{e}); 
		}
	}
	
	private long getCurrentMaxKey(Connection con, String tableName, String columnName) throws SQLException {
		// Table and column names go straight into the SQL text, so they must be valid identifiers
		// for the database.
		String selectCurrentMaxKey = "select max(" + columnName + ") from " + tableName;
		try (PreparedStatement stmt = con.prepareStatement(selectCurrentMaxKey)) {
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
			throw new SQLException("SQL error while executing statement [" + selectCurrentMaxKey + "]");
		}
	}
}
