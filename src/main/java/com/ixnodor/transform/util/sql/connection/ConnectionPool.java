/*
 * Declares the operations of a connection pool built from a ConnectionInfo: init, lending and
 * releasing JDBC connections, commit and rollback on them, and close with or without a timeout. It
 * also reports the total, in-use and free connection counts, the dialect and a
 * ConnectionPoolStatus.
 */
package com.ixnodor.transform.util.sql.connection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Pool of database connections
 */
public interface ConnectionPool
{
	int FORCED_CLOSE = 0;
	int INHERIT = -1;

	ConnectionInfo getConnectionInfo();

	void init(ConnectionInfo connectionInfo) throws SQLException;

	Connection getConnection() throws SQLException;

	void releaseConnection(Connection connection) throws SQLException;

	void releaseConnection(Connection connection, boolean force) throws SQLException;

	void commit(Connection connection) throws SQLException;

	void rollback(Connection connection) throws SQLException;

	void closeAllConnections() throws SQLException;

	void close() throws SQLException;

	void close(long timeout) throws SQLException, InterruptedException;
	int getConnectionCount();
	int getInUseConnectionCount();
	int getFreeConnectionCount();
	String getDialect();
	ConnectionPoolStatus getStatus();
}
