/*
 * Wraps a delegate ConnectionPool and routes each call by whether the calling thread has a
 * transaction that is active or marked for rollback. Inside such a transaction, getConnection
 * hands out a connection enlisted through a LocalConnectionResource and remembered per transaction
 * in the enlisted map. A Synchronization removes that entry and releases the connection when the
 * transaction completes. Release, commit and rollback skip enlisted connections and pass all
 * others to the delegate.
 */
package com.volante.component.server.jdbc;

import com.ixnodor.transform.util.sql.connection.ConnectionPool;
import com.ixnodor.transform.util.sql.connection.ConnectionPoolStatus;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Puts a plain connection pool under the transaction manager. While the calling thread has an
 * active transaction, getConnection returns the one connection enlisted in it; the transaction
 * commits or rolls that connection back and releases it to the pool when it completes. Without a
 * transaction, calls go straight to the delegate pool.
 */
public abstract class AbstractManagedConnectionPool implements ManagedConnectionPool {

    private final ConnectionPool delegatePool;
    /**
     * Every access holds this map's lock, so lookups, inserts and the removal in afterCompletion
     * never interleave.
     */
    private final Map<Transaction, Connection> enlisted = new HashMap<Transaction, Connection>();

    protected AbstractManagedConnectionPool(ConnectionPool delegatePool) {
        this.delegatePool = delegatePool;
    }

    protected ConnectionPool getDelegatePool() {
        return delegatePool;
    }

    protected abstract TransactionManager getTransactionManager() throws NamingException;

    private Transaction getActiveTransaction() throws SQLException {
        try {
            Transaction tx = getTransactionManager().getTransaction();
            // A transaction marked for rollback still counts, so the thread keeps getting its
            // enlisted connection until the transaction ends; any other status is treated as no
            // transaction.
            if (tx != null && (tx.getStatus() == Status.STATUS_ACTIVE
                    || tx.getStatus() == Status.STATUS_MARKED_ROLLBACK)) {
                return tx;
            }
            return null;
        } catch (NamingException e) {
            throw sqlException("Transaction manager not available", e);
        } catch (SystemException e) {
            throw sqlException("Transaction status not available", e);
        }
    }

    public Connection getConnection() throws SQLException {
        final Transaction tx = getActiveTransaction();
        if (tx == null) {
            return delegatePool.getConnection();
        }
        synchronized (enlisted) {
            Connection con = enlisted.get(tx);
            // The lock is released before a new connection is taken from the delegate, so a slow
            // connect does not block other threads using the map.
            if (con != null) {
                return con;
            }
        }
        final Connection con = delegatePool.getConnection();
        try {
            // If enlisting or registering fails, the connection is released with force instead of
            // going back to the free list, and the caller gets an SQLException with the cause
            // kept. In AbstractJDBCDriverConnectionPool, a forced release closes the connection.
            tx.enlistResource(new LocalConnectionResource(con));
            tx.registerSynchronization(new Synchronization() {
                public void beforeCompletion() {
                }

                public void afterCompletion(int status) {
                    synchronized (enlisted) {
                        enlisted.remove(tx);
                    }
                    try {
                        // Release errors are swallowed because afterCompletion has no way to
                        // report them and the transaction is already over.
                        delegatePool.releaseConnection(con);
                    } catch (SQLException ignore) {
                    }
                }
            });
        } catch (Exception e) {
            delegatePool.releaseConnection(con, true);
            throw sqlException("Unable to enlist connection in transaction " + tx, e);
        }
        synchronized (enlisted) {
            // The entry is added only after enlisting and registering succeed, so a failed
            // enlistment leaves no mapping behind.
            enlisted.put(tx, con);
        }
        return con;
    }

    private boolean isEnlisted(Connection connection) {
        synchronized (enlisted) {
            return enlisted.containsValue(connection);
        }
    }

    /**
     * A connection enlisted in a transaction goes back to the pool when the transaction ends.
     */
    public void releaseConnection(Connection connection) throws SQLException {
        if (!isEnlisted(connection)) {
            delegatePool.releaseConnection(connection);
        }
    }

    public void releaseConnection(Connection connection, boolean force) throws SQLException {
        if (!isEnlisted(connection)) {
            delegatePool.releaseConnection(connection, force);
        }
    }

    /**
     * The transaction commits an enlisted connection.
     */
    public void commit(Connection connection) throws SQLException {
        if (!isEnlisted(connection)) {
            delegatePool.commit(connection);
        }
    }

    /**
     * An enlisted connection is rolled back with its transaction, which is marked rollback-only.
     */
    public void rollback(Connection connection) throws SQLException {
        if (!isEnlisted(connection)) {
            delegatePool.rollback(connection);
            return;
        }
        try {
            // Any failure, such as a missing transaction manager or a transaction that is already
            // completing, surfaces as an SQLException carrying its cause.
            getTransactionManager().setRollbackOnly();
        } catch (Exception e) {
            throw sqlException("Unable to mark the transaction for rollback", e);
        }
    }

    public void close() throws SQLException {
        delegatePool.close();
    }

    public void close(long timeout) throws SQLException, InterruptedException {
        delegatePool.close(timeout);
    }

    /**
     * Counts come from the delegate, so a connection held by a transaction counts as in use until
     * the transaction completes and releases it.
     */
    public int getInUseConnectionCount() {
        return delegatePool.getInUseConnectionCount();
    }

    public int getFreeConnectionCount() {
        return delegatePool.getFreeConnectionCount();
    }

    public ConnectionPoolStatus getStatus() {
        return delegatePool.getStatus();
    }

    private static SQLException sqlException(String message, Throwable cause) {
        SQLException e = new SQLException(message);
        e.initCause(cause);
        return e;
    }

    /**
     * The XAResource of one local (non-XA) connection: it prepares to commit, and commits or
     * rolls back the connection's work.
     */
    static class LocalConnectionResource implements XAResource {
        private final Connection con;

        LocalConnectionResource(Connection con) {
            this.con = con;
        }

        /**
         * start, end and forget do nothing, because a local connection keeps no branch state; its
         * work is whatever it did before commit or rollback.
         */
        public void start(Xid xid, int flags) {
        }

        public void end(Xid xid, int flags) {
        }

        public int prepare(Xid xid) {
            // Prepare always answers XA_OK; the connection's outcome is settled only by commit or
            // rollback.
            return XA_OK;
        }

        public void commit(Xid xid, boolean onePhase) throws XAException {
            try {
                con.commit();
            } catch (SQLException e) {
                // An SQL failure becomes XAER_RMERR with the SQLException as its cause, so the
                // transaction manager sees it as a failed commit or rollback of this resource.
                throw xaException(XAException.XAER_RMERR, e);
            }
        }

        public void rollback(Xid xid) throws XAException {
            try {
                con.rollback();
            } catch (SQLException e) {
                throw xaException(XAException.XAER_RMERR, e);
            }
        }

        public void forget(Xid xid) {
        }

        public Xid[] recover(int flag) {
            return new Xid[0];
        }

        public boolean isSameRM(XAResource other) {
            // Only the very same instance counts as the same resource manager, so two connections
            // always form separate branches.
            return other == this;
        }

        public int getTransactionTimeout() {
            return 0;
        }

        public boolean setTransactionTimeout(int seconds) {
            return false;
        }

        private static XAException xaException(int code, Throwable cause) {
            XAException e = new XAException(code);
            e.initCause(cause);
            return e;
        }
    }
}
