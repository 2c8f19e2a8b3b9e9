package com.ixnodor.transform.util.sql.connection;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * DataSourceConnectionPool is not really a connection pool. It
 * is just a wrapper around a datasource that conforms to the
 * ConnectionPool interface. It should be used only when the container
 * implements its own ConnectionPool which would be used for the
 * datasources obtained by DataSourceConnectionPool.
 *
 */
public class DataSourceConnectionPool implements ConnectionPool, Serializable {

    /**
     * user and pass are copied from connectionInfo at init. Later changes to connectionInfo take
     * effect only after another init.
     */
    private DataSource ds;
    private boolean containerManagedTransaction;
    private String user;
    private String pass;
    private ConnectionInfo connectionInfo;
    /**
     * READY until init succeeds, RUNNING after it, CLOSED after close. A later getConnection runs
     * init again and returns the status to RUNNING.
     */
    private ConnectionPoolStatus status = ConnectionPoolStatus.READY;

    /**
     * DataSourceConnectionPool constructor.
     */
    public DataSourceConnectionPool() {
        // With no DataSource, init must find one through JNDI. Transactions default to container
        // managed.
        this(null);
    }

    /**
     * DataSourceConnectionPool constructor.
     *
     * @param ds the DataSource
     */
    public DataSourceConnectionPool(DataSource ds) {
        // Container managed by default, so connections keep their auto-commit setting and commit
        // and rollback do nothing.
        this(ds, true);
    }

    /**
     * DataSourceConnectionPool constructor.
     *
     * @param ds the DataSource
     * @param containerManaged true if transaction management is container managed,
     * false otherwise.
     */
    public DataSourceConnectionPool(DataSource ds, boolean
            containerManaged) {
        this.ds = ds;
        containerManagedTransaction = containerManaged;
    }

    /**
     * Checks if transaction management is container managed.
     *
     * @return true if container manages transactions, false otherwise.
     */
    public boolean isContainerManagedTransaction() {
        return containerManagedTransaction;
    }

    /**
     * Sets a boolean indicating whether transaction management
     * should be container managed.
     *
     */
    public void setContainerManagedTransaction(boolean containerManagedTransaction) {
        this.containerManagedTransaction = containerManagedTransaction;
    }

    /**
     * Returns the ConnectionInfo last used when
     * the init method was called on this object.
     *
     * @return the ConnectionInfo; may be null if the init method was
     * not called
     *
     * @see #init
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * Initializes this DataSourcePool using the specified
     * ConnectionInfo. The ConnectionInfo is expected to contain
     * a property called "server-location" whose value will be
     * used to locate the DataSource using JNDI.
     * If this object is constructed using an existing DataSource
     * object, the lookup is skipped.
     *
     * @param connectionInfo the ConnectionInfo object
     * @exception java.sql.SQLException if the data source cannot be located
     */
    @Override
    public void init(ConnectionInfo connectionInfo) throws SQLException {
        this.connectionInfo = connectionInfo;
        user = connectionInfo.getUserName();
        pass = connectionInfo.getPassword();

        // A DataSource given to the constructor skips the lookup. Once close has cleared it, it is
        // looked up here, and from then on server-location is required.
        if (ds == null) {
            String location = connectionInfo.getProperty("server-location");

            if (location == null) {
                throw new SQLException(
                        "server-location property not specified");
            }

            try {
                // Only settings present in connectionInfo are passed, and absent ones fall to
                // InitialContext's own defaults. Principal and credentials are passed only as a
                // pair.
                Hashtable ht = new Hashtable();
                String factory = connectionInfo.getProperty("java.naming.factory.initial");
                if (factory != null) {
                    ht.put("java.naming.factory.initial", factory);
                }
                String url = connectionInfo.getProperty("java.naming.provider.url");
                if (url != null) {
                    ht.put("java.naming.provider.url", url);
                }
                String dsUser = connectionInfo.getProperty("java.naming.security.principal");
                String dsPassword = connectionInfo.getPropertyAllowEncrypted("java.naming.security.credentials");
                if ((dsUser != null) && (dsPassword != null)) {
                    ht.put("java.naming.security.principal", dsUser);
                    ht.put("java.naming.security.credentials", dsPassword);
                }

                InitialContext initialContext = new InitialContext(ht);

                ds = (DataSource) initialContext.lookup(location);
            } catch (NamingException e) {
                throw new SQLException("Error looking up data source at "
                        + location + ". " + e.getMessage());
            }
        }
        // Reached only with a DataSource in hand. A failed lookup throws and leaves the status as
        // it was.
        status = ConnectionPoolStatus.RUNNING;
    }

    /**
     * Returns a connection from this DataSource object.
     *
     * @return the connection
     * @exception java.sql.SQLException if a database access error occurs
     */
    @Override
    public Connection getConnection() throws SQLException {
        try {
            // Requires init to have run once, because connectionInfo is the one init stored.
            if (ds == null) {
                // re-initialize lazily, e.g. after close()
                init(connectionInfo);
            }
            // Either credential being set selects the user/password overload, and the unset one is
            // passed as null.
            if (user != null || pass != null) {
                Connection connection = ds.getConnection(this.user,
                        this.pass);
                initNewConnection(connection);
                return connection;
            }
            Connection connection = ds.getConnection();
            initNewConnection(connection);
            return connection;
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    private void initNewConnection(Connection connection) throws SQLException {
        // Without container managed transactions each connection starts with auto-commit off, so
        // its work is ended through commit or rollback.
        if (!containerManagedTransaction) {
            connection.setAutoCommit(false);
        }
    }

    /**
     * Returns a connection back to this connection pool.
     *
     * @param conn the connection object to return to the pool
     * @exception java.sql.SQLException if a database access error occurs
     */
    @Override
    public void releaseConnection(Connection conn) throws SQLException {
        try {
            conn.close();
        } catch (SQLException sqle) {
            throw sqle;
        }
    }

    /** 
     * {@inheritDoc} 
     */
    @Override
    public void releaseConnection(Connection conn, boolean corrupted)
    throws SQLException {
        // The corrupted flag is ignored, and the connection is closed either way.
        releaseConnection(conn);
    }
    
    /**
     * Commits a connection that was returned to this pool.
     * If transaction management is container managed, this
     * method is a no-op.
     *
     * @param con the connection to be committed.
     * @exception java.sql.SQLException a database error occurred
     */
    @Override
    public void commit(Connection con) throws SQLException {
        if (!containerManagedTransaction) {
            con.commit();
        }
    }

    /**
     * Rolls back a connection that was returned to this pool.
     * If transaction management is container managed, this
     * method is a no-op.
     *
     * @param con the connection to be rolled back.
     * @exception java.sql.SQLException a database error occurred
     */
    @Override
    public void rollback(Connection con) throws SQLException {
        if (!containerManagedTransaction) {
            con.rollback();
        }
    }

    @Override
    public void closeAllConnections() throws SQLException {
    }

    @Override
    public void close() throws SQLException {
        this.status = ConnectionPoolStatus.CLOSED;
        // Clearing ds makes the next getConnection run init again.
        ds = null;
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public void close(long forceCloseTimeout) throws SQLException {
        close();
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public int getConnectionCount() {
        // -1 because this wrapper keeps no count of connections.
        return -1;
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public int getInUseConnectionCount() {
        return -1;
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public int getFreeConnectionCount() {
        return -1;
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public String getDialect() {
        // Null before init has supplied a ConnectionInfo.
        if (connectionInfo != null) {
            return connectionInfo.getProperty("dialect");
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc} 
     */
    @Override
    public ConnectionPoolStatus getStatus() {
        return status;
    }    
}
