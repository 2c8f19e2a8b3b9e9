/*
 * Management view that SimpleServerAgent registers for each connection pool, through a
 * DataSourceService built around that pool.
 */
package com.ixnodor.transform.runtime.simple.management;

import java.sql.SQLException;
import java.util.Map;

/**
 * Management interface of a data source (connection pool) of the simple server.
 */
public interface DataSourceServiceMBean {

    int getConnectionCount();

    void closeAllConnections() throws SQLException;

    Map getConnectionInfo();

    String getName();
}
