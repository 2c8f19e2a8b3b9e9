/*
 * Exposes one ConnectionPool as a management bean. Every method reads or acts on the pool given at
 * construction, and the name and properties come from the pool's connection info.
 */
package com.ixnodor.transform.runtime.simple.management;

import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.sql.SQLException;
import java.util.Map;

public class DataSourceService implements DataSourceServiceMBean {

    ConnectionPool connectionPool;

    public DataSourceService(ConnectionPool connectionPool) {
        this.connectionPool = connectionPool;
    }

    public int getConnectionCount() {
        return connectionPool.getConnectionCount();
    }

    public void closeAllConnections() throws SQLException {
        connectionPool.closeAllConnections();
    }

    public Map getConnectionInfo() {
        // The map comes straight from getAllProperties and is not filtered here.
        return connectionPool.getConnectionInfo().getAllProperties();
    }

    public String getName() {
        return connectionPool.getConnectionInfo().getName();
    }

}
