/*
 * Wraps an OSGIJDBCDriverConnectionPool as the delegate of the managed pool and forwards init,
 * connection info, connection count, dialect and closing to it. A transaction manager has to be
 * injected through setTransactionManager before the superclass asks for it.
 */
package com.ixnodor.transform.runtime.osgi.jdbc;

import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;
import com.volante.component.server.jdbc.AbstractManagedConnectionPool;
import com.volante.component.server.jdbc.ManagedConnectionPool;
import com.volante.component.server.jdbc.RequiresTransactionManager;

import java.sql.SQLException;

import javax.naming.NamingException;
import javax.transaction.TransactionManager;

public class ManagedOSGIJDBCDriverConnectionPool extends AbstractManagedConnectionPool
              implements ManagedConnectionPool, RequiresTransactionManager {
  private TransactionManager tm;

  public ManagedOSGIJDBCDriverConnectionPool() {
    // The delegate is made in a static method because it has to exist before the superclass
    // constructor runs, when no instance member is usable yet.
    super(createConnectionPool());
  }

  private static ConnectionPool createConnectionPool() {
    return new OSGIJDBCDriverConnectionPool();
  }

  public void setTransactionManager(TransactionManager tm) {
    this.tm = tm;
  }

  protected TransactionManager getTransactionManager() throws NamingException {
    // A missing injection is reported as NamingException, the checked type this method declares.
    if (tm == null) {
      throw new NamingException("Transaction manager not set");
    }
    return tm;
  }

  public ConnectionInfo getConnectionInfo() {
    return getJDBCDriverPool().getConnectionInfo();
  }

  public void init(ConnectionInfo connectionInfo) throws SQLException {
    getJDBCDriverPool().init(connectionInfo);
  }

  public void closeAllConnections() throws SQLException {
    getJDBCDriverPool().closeAllConnections();
  }

  public int getConnectionCount() {
    return getJDBCDriverPool().getConnectionCount();
  }

  private ConnectionPool getJDBCDriverPool() {
    return getDelegatePool();
  }

  public String getDialect() {
    return getDelegatePool().getDialect();
  }
}
