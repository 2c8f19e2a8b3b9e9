/*
 * Issues sequential long keys per table column from a master table whose Name holds "table.column"
 * and whose KeyValue holds the next key to issue. getNextLong builds the row's update and select
 * and hands them to getNextKeyValue. That method increments, reads and commits on one pooled
 * connection; on failure it rolls back, inserts the row and returns the first key.
 */
package com.ixnodor.transform.runtime.keygen;

import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MasterTableKeyGenerator implements KeyGenerator {
	static final String UNIQUE_KEY_GEN_MASTER = "UniqueKeyGenMasterTable";
	static final String NAME = "Name";
	static final String KEY_VALUE = "KeyValue";
	static final int START_KEY_VALUE = 1;
	static final String insertNewKeyRow = "insert into " + UNIQUE_KEY_GEN_MASTER + "(" + NAME + ", " + KEY_VALUE + ") values(?, ?)";
	ConnectionPool connectionPool;
	

	public MasterTableKeyGenerator(ConnectionPool connectionPool) {
		this.connectionPool = connectionPool;
	}
	
	public String getNextString(KeyGeneratorInfo info) throws KeyGenerationException {
		return String.valueOf(getNextLong(info));
	}
	
	public int getNextInt(KeyGeneratorInfo info) throws KeyGenerationException {
		// The narrowing cast keeps only the low 32 bits, so keys above Integer.MAX_VALUE wrap.
		return (int) getNextLong(info);
	}
	
	public boolean hasFreeKeys(KeyGeneratorInfo keyGeneratorInfo) {
		return false;
	}
	
	public long getNextLong(KeyGeneratorInfo info) throws KeyGenerationException {
		String rowIdentifier = info.tableName + "." + info.columnName;
		// Quotes are doubled so the identifier stays a single SQL string literal
		String quotedRowIdentifier = rowIdentifier.replace("'", "''");
		String selectCurrentKeyValue = "select " + KEY_VALUE + " from " + UNIQUE_KEY_GEN_MASTER + " where " + NAME + " = '" + quotedRowIdentifier + "'";		
		String updateCurrentKeyValue = "update " + UNIQUE_KEY_GEN_MASTER + " set " + KEY_VALUE + " = " + KEY_VALUE + " + ? where " + NAME + " = '" + quotedRowIdentifier + "'";
		try {
			return getNextKeyValue(selectCurrentKeyValue, updateCurrentKeyValue, rowIdentifier);
		} catch (SQLException e) {
			// Failures of the fallback insert also reach the caller here, wrapped under code
			// SRT631.
			throw KeyGenerationException.createKeyGenerationExceptionFormatted("SRT631", new Object[]{e}); 
		}
	}
	
	private long getNextKeyValue(String selectCurrentKeyValue, String updateCurrentKeyValue, String rowIdentifier) throws SQLException {
		Connection con = connectionPool.getConnection();
		try {
			// Incrementing first locks the row until commit, so concurrent callers cannot read the same value.
			modifyCurrentKeyValue(1, con, updateCurrentKeyValue);
			// The stored value is already the next key, so subtracting 1 gives the key this call
			// claims: stored 5 becomes 6, the select reads 6, and the call returns 5.
			long currentKeyValue = getCurrentKeyValue(con, selectCurrentKeyValue) - 1;
			connectionPool.commit(con);
			return currentKeyValue;
		} catch (SQLException e) {
			// May be we need to create this row first...
			connectionPool.rollback(con);
			// Any SQLException lands here. For an unknown name the update changes no row and the
			// select finds none, so getCurrentKeyValue throws. The row is then inserted with
			// KeyValue 2 and key 1 is returned, so the next call updates to 3 and returns 2.
			addNewKeyRow(con, rowIdentifier);
			connectionPool.commit(con);
			return START_KEY_VALUE;
		} finally {
			connectionPool.releaseConnection(con);
		}
	}
	 
	void addNewKeyRow(Connection con, String rowIdentifier) throws SQLException {
		try (PreparedStatement stmt = con.prepareStatement(insertNewKeyRow)) {
			stmt.setString(1, rowIdentifier);
			long nextKeyValue = START_KEY_VALUE + 1; 
			stmt.setLong(2, nextKeyValue);
			stmt.executeUpdate();
		}
	}
	
	public long getCurrentKeyValue(Connection con, String selectCurrentKeyValue) throws SQLException {
		try (PreparedStatement stmt = con.prepareStatement(selectCurrentKeyValue)) {
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
			// No row for the name sends getNextKeyValue into its insert path.
			throw new SQLException("SQL error while executing statement [" + selectCurrentKeyValue + "]");
		}
	}
	
	public void modifyCurrentKeyValue(long newKeyValue, Connection con, String updateCurrentKeyValue) throws SQLException {
		try (PreparedStatement stmt = con.prepareStatement(updateCurrentKeyValue)) {
			stmt.setLong(1, newKeyValue);
			stmt.executeUpdate();
		}		
	}
	
}
