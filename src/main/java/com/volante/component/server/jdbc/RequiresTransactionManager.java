package com.volante.component.server.jdbc;

/**
 * A server resource (a managed connection pool) that the server hands its transaction manager
 * to after binding it. It is the runtime's own RequiresTransactionManager under the server's
 * package, so data source managers and servers treat both alike.
 */
public interface RequiresTransactionManager extends com.ixnodor.transform.runtime.database.RequiresTransactionManager {
}
