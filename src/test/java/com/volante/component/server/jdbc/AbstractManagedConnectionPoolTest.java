/*
 * Checks that AbstractManagedConnectionPool ties a connection to the transaction running in a
 * TransactionManagerImpl. Inside one transaction, getConnection after a rollback of that
 * connection returns the same object. The pool is an anonymous subclass whose other abstract
 * members return fixed values or do nothing.
 */
package com.volante.component.server.jdbc;

import static org.junit.Assert.assertSame;

import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;
import com.volante.component.server.transaction.TransactionManagerImpl;

import java.lang.reflect.Proxy;
import java.sql.Connection;

import javax.transaction.TransactionManager;

import org.junit.Test;

/**
 * The managed pool over the server's own transaction manager, with a delegate pool whose
 * connections do nothing.
 */
public class AbstractManagedConnectionPoolTest {

    /**
     * The same manager is returned by the pool's getTransactionManager and used by the test, so
     * tm.begin starts the transaction that the pool sees.
     */
    private final TransactionManagerImpl tm = new TransactionManagerImpl();

    /** Each call answers null, except equals and hashCode. */
    private static Connection connection() {
        // Equality and hash are by identity, so two separate proxies are never equal.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
            (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0]
                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null);
    }

    private final AbstractManagedConnectionPool pool = new AbstractManagedConnectionPool((ConnectionPool) Proxy.newProxyInstance(
            ConnectionPool.class.getClassLoader(), new Class<?>[] {ConnectionPool.class},
            (proxy, method, args) -> method.getName().equals("getConnection") ? connection() : null)) {
        protected TransactionManager getTransactionManager() {
            return tm;
        }

        public ConnectionInfo getConnectionInfo() {
            return null;
        }

        public void init(ConnectionInfo connectionInfo) {
        }

        public void closeAllConnections() {
        }

        public int getConnectionCount() {
            return 0;
        }

        public String getDialect() {
            return null;
        }
    };

    /** After the caller rolls its connection back, the transaction still hands out that connection. */
    @Test
    public void aRolledBackConnectionStaysTheTransactionsConnection() throws Exception {
        // begin comes before the first getConnection so that the connection is taken inside a
        // transaction. The rollback at the end ends that transaction so that none stays on the
        // thread.
        tm.begin();
        Connection con = pool.getConnection();
        pool.rollback(con);
        assertSame(con, pool.getConnection());
        tm.rollback();
    }
}
