/*
 * Keeps two lists of connections, free and in use, and moves each connection between them.
 * getConnection takes the most recently freed connection or opens a new one; releaseConnection
 * puts it back or closes it. The driver is loaded lazily on the first connect and reset by init.
 * close marks the pool closed before closing both lists, so a connection released afterwards is
 * closed instead of kept.
 */
package com.volante.component.server.jdbc;

import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;
import com.ixnodor.transform.util.sql.connection.ConnectionPoolStatus;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A connection pool that opens its connections through a JDBC Driver which the subclass supplies
 * (for example one registered by another bundle). Connections are handed out with auto-commit
 * off; released ones are kept for reuse.
 */
public abstract class AbstractJDBCDriverConnectionPool implements ConnectionPool {

    protected ConnectionInfo connectionInfo;
    private Driver driver;
    private final List<Connection> freeConnections = new ArrayList<Connection>();
    private final List<Connection> inUseConnections = new ArrayList<Connection>();
    private ConnectionPoolStatus status = ConnectionPoolStatus.READY;

    public void init(ConnectionInfo connectionInfo) throws SQLException {
        this.connectionInfo = connectionInfo;
        // Forgetting the driver makes the next connect call loadDriver again, so a re-initialised
        // pool gets the driver for its new connection info.
        driver = null;
        onInit();
        // The status becomes RUNNING only after onInit returns; if onInit throws, the status stays
        // as it was.
        status = ConnectionPoolStatus.RUNNING;
    }

    /**
     * Called at the end of init, once the connection info is set.
     */
    protected void onInit() throws SQLException {
    }

    /**
     * The driver that opens this pool's connections.
     */
    protected abstract Driver loadDriver() throws SQLException;

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public synchronized Connection getConnection() throws SQLException {
        if (status == ConnectionPoolStatus.CLOSED) {
            throw new SQLException("Connection pool " + connectionInfo.getName() + " is closed");
        }
        Connection con;
        if (freeConnections.isEmpty()) {
            con = connect();
        } else {
            con = freeConnections.remove(freeConnections.size() - 1);
        }
        inUseConnections.add(con);
        return con;
    }

    private Connection connect() throws SQLException {
        if (driver == null) {
            driver = loadDriver();
        }
        Connection con = driver.connect(connectionInfo.getURL(), connectionInfo.getDriverProperties());
        // Driver.connect returns null when the driver does not accept the URL, so a wrong URL is
        // reported here as an SQLException.
        if (con == null) {
            throw new SQLException("Error connecting to " + connectionInfo.getURL() + " as " + connectionInfo.getUserName());
        }
        // Every connection starts with auto-commit off, so its work is only made durable by
        // commit. A connection put back on the free list keeps this setting for its next user.
        con.setAutoCommit(false);
        return con;
    }

    public void releaseConnection(Connection connection) throws SQLException {
        releaseConnection(connection, false);
    }

    public synchronized void releaseConnection(Connection connection, boolean force) throws SQLException {
        // A connection this pool did not hand out, or one already released, is ignored, so
        // releasing it twice never adds it to the free list twice.
        if (!inUseConnections.remove(connection)) {
            return;
        }
        if (force || status == ConnectionPoolStatus.CLOSED) {
            connection.close();
        } else {
            freeConnections.add(connection);
        }
    }

    public void commit(Connection connection) throws SQLException {
        connection.commit();
    }

    public void rollback(Connection connection) throws SQLException {
        connection.rollback();
    }

    public synchronized void closeAllConnections() throws SQLException {
        SQLException last = null;
        // Both lists are copied and emptied before anything is closed, so a failure on one
        // connection neither leaves it in the pool nor stops the others. Only the last
        // SQLException is thrown.
        List<Connection> all = new ArrayList<Connection>(inUseConnections);
        all.addAll(freeConnections);
        inUseConnections.clear();
        freeConnections.clear();
        for (Connection con : all) {
            try {
                con.close();
            } catch (SQLException e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
    }

    public void close() throws SQLException {
        status = ConnectionPoolStatus.CLOSED;
        closeAllConnections();
    }

    public void close(long timeout) throws SQLException, InterruptedException {
        close();
    }

    public synchronized int getConnectionCount() {
        return freeConnections.size() + inUseConnections.size();
    }

    public synchronized int getInUseConnectionCount() {
        return inUseConnections.size();
    }

    public synchronized int getFreeConnectionCount() {
        return freeConnections.size();
    }

    public String getDialect() {
        return connectionInfo == null ? null : connectionInfo.getProperty("dialect");
    }

    public ConnectionPoolStatus getStatus() {
        return status;
    }
}
