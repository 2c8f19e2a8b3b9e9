/*
 * JDBC connection pool that takes its Driver from the OSGIDriverManager registry, using the class
 * name given in the connection info.
 */
package com.ixnodor.transform.runtime.osgi.jdbc;

import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.volante.component.server.jdbc.AbstractJDBCDriverConnectionPool;

import java.sql.Driver;
import java.sql.SQLException;

public class OSGIJDBCDriverConnectionPool extends AbstractJDBCDriverConnectionPool {
	private String driverClassName;
	public void init(ConnectionInfo connInfo) throws SQLException {
		// Stored before super.init so loadDriver finds it if the superclass calls onInit during
		// init.
		driverClassName = connInfo.getDriver();
		super.init(connInfo);
	}
	
	protected void onInit() throws SQLException {
		loadDriver();
	}
	
	protected Driver loadDriver() throws SQLException {
		OSGIDriverManager fac = OSGIDriverManager.getInstance();
		Driver driver = fac.getDriver(driverClassName);
		// Null means no scanned bundle has registered that class, or its bundle has been removed.
		if (driver==null) {
			throw new SQLException("Driver " + driverClassName +" not registered");
		}
	  return driver;
	}
	
}
