/*
 * Binds a connection pool under a location in a lookup context and, for pools that require a
 * transaction manager, supplies the manager from the parent class.
 */
package com.ixnodor.transform.runtime.simple.database;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.database.AbstractJDBCDataSourceProvider;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;
import com.volante.component.server.jdbc.RequiresTransactionManager;

import javax.naming.NamingException;

public class JDBCDataSourceProvider extends AbstractJDBCDataSourceProvider {
    public JDBCDataSourceProvider() {
    }

    protected void register(String location, ConnectionPool cp, LookupContext cxt) throws NamingException {
        cxt.rebind(location, cp);
        // Pools not implementing RequiresTransactionManager are still bound above, but they get no
        // transaction manager.
        if (cp instanceof RequiresTransactionManager) {
            RequiresTransactionManager managedConnectionPool = (RequiresTransactionManager) cp;
            managedConnectionPool.setTransactionManager(getTransactionManager());
        }
    }

}
