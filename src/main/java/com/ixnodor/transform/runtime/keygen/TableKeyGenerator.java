/*
 * Serves keys from per-column blocks cached in memory. getNextLong calls reserveBlock only when a
 * block is missing or used up; reserveBlock reads the stored KeyValue, advances it by BLOCK_SIZE
 * and commits. The methods that touch the blocks map are synchronized, so two threads of one
 * generator never get the same key. Keys reserved but not handed out are lost when the generator
 * is discarded, so the sequence can have gaps.
 */
package com.ixnodor.transform.runtime.keygen;

import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one counter row per "table.column" in the named key table and reserves keys from it in
 * blocks, so most keys are handed out without touching the database. The stored KeyValue is the
 * first key not yet reserved.
 */
public class TableKeyGenerator implements KeyGenerator {
	static final String NAME = "Name";
	static final String KEY_VALUE = "KeyValue";
	static final long START_KEY_VALUE = 1;
	/**
	 * Keys reserved per database round trip: for a given column, one reservation every ten calls.
	 */
	static final int BLOCK_SIZE = 10;

	ConnectionPool connectionPool;
	final String selectKeyValue;
	final String updateKeyValue;
	final String insertKeyRow;
	/**
	 * "table.column" to {next free key, end of the reserved block (exclusive)}.
	 */
	final Map blocks = new HashMap();

	public TableKeyGenerator(ConnectionPool connectionPool, String keyTableName) {
		this.connectionPool = connectionPool;
		selectKeyValue = "select " + KEY_VALUE + " from " + keyTableName + " where " + NAME + " = ?";
		updateKeyValue = "update " + keyTableName + " set " + KEY_VALUE + " = ? where " + NAME + " = ?";
		insertKeyRow = "insert into " + keyTableName + "(" + NAME + ", " + KEY_VALUE + ") values(?, ?)";
	}

	public String getNextString(KeyGeneratorInfo info) throws KeyGenerationException {
		return String.valueOf(getNextLong(info));
	}

	public int getNextInt(KeyGeneratorInfo info) throws KeyGenerationException {
		// The cast keeps only the low 32 bits of the long key.
		return (int) getNextLong(info);
	}

	public synchronized boolean hasFreeKeys(KeyGeneratorInfo info) {
		long[] block = (long[]) blocks.get(rowName(info));
		return block != null && block[0] < block[1];
	}

	public synchronized long getNextLong(KeyGeneratorInfo info) throws KeyGenerationException {
		String rowName = rowName(info);
		long[] block = (long[]) blocks.get(rowName);
		// Reserves on first use and again once all ten keys are handed out; on failure the map is
		// left unchanged and the SQLException is wrapped as SRT631.
		if (block == null || block[0] >= block[1]) {
			try {
				block = reserveBlock(rowName);
			} catch (SQLException e) {
				throw KeyGenerationException.createKeyGenerationExceptionFormatted("SRT631", new Object[]{e});
			}
			blocks.put(rowName, block);
		}
		// Post-increment returns the current key and advances the block, e.g. {11,21} gives 11 and
		// becomes {12,21}.
		return block[0]++;
	}

	static String rowName(KeyGeneratorInfo info) {
		return info.tableName + "." + info.columnName;
	}

	/**
	 * Reads the row's next key and moves it on by one block, in one transaction. A missing row is
	 * inserted, and its block starts at 1.
	 */
	long[] reserveBlock(String rowName) throws SQLException {
		Connection con = connectionPool.getConnection();
		try {
			long first = START_KEY_VALUE;
			boolean exists = false;
			try (PreparedStatement stmt = con.prepareStatement(selectKeyValue)) {
				stmt.setString(1, rowName);
				try (ResultSet rs = stmt.executeQuery()) {
					if (rs.next()) {
						first = rs.getLong(1);
						exists = true;
					}
				}
			}
			try (PreparedStatement stmt = con.prepareStatement(exists ? updateKeyValue : insertKeyRow)) {
				if (exists) {
					// Example: a stored 11 becomes 21 and this call gets keys 11 to 20; a missing
					// row is inserted holding 11 and gets keys 1 to 10.
					stmt.setLong(1, first + BLOCK_SIZE);
					stmt.setString(2, rowName);
				} else {
					stmt.setString(1, rowName);
					stmt.setLong(2, first + BLOCK_SIZE);
				}
				stmt.executeUpdate();
			}
			connectionPool.commit(con);
			return new long[] {first, first + BLOCK_SIZE};
		} catch (SQLException e) {
			// Rollback undoes a partial insert or update before the exception goes on, and the
			// connection is released in every case.
			connectionPool.rollback(con);
			throw e;
		} finally {
			connectionPool.releaseConnection(con);
		}
	}
}
