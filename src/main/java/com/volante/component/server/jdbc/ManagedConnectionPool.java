package com.volante.component.server.jdbc;

import com.ixnodor.transform.util.sql.connection.ConnectionPool;

/**
 * A connection pool whose connections take part in the transaction of the calling thread: while a
 * transaction is active, a thread gets the same connection for it, and that connection is
 * committed or rolled back with the transaction.
 */
public interface ManagedConnectionPool extends ConnectionPool {
}
