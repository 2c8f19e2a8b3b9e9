package com.ixnodor.transform.util.sql.connection;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * JDBCDriverConnectionPool is a ConnectionPool implementation that uses a database driver class to create
 * connections to the database. When the `default` constructor is used, the class loader of this class
 * is used to load the driver.
 *
 * @see ConnectionPool
 */
public class JDBCDriverConnectionPool implements ConnectionPool, Serializable {

    protected static Log log = LogFactory.getLog(JDBCDriverConnectionPool.class);

	String connectionStr = null;
	String driverClassName = null;
	Class driverClass = null;
	transient Driver driver = null;
	String dbuserName = null;
	String dbpassword = null;
	ConnectionInfo connectionInfo;
	transient boolean initialized = false;
	/**
	 * Transient fields are null after deserialization; initInstance recreates the lists and the
	 * driver before each use.
	 */
	transient List freeConnections = new ArrayList();
	transient List inuseConnections = new ArrayList();
	private transient ClassLoader loader;
	private long lastUsage; 
	/**
	 * Timeout in milliseconds; the default 3600000 is one hour.
	 */
	private long inactivityTimeout = 3600000L;
	private ConnectionPoolStatus status = ConnectionPoolStatus.READY;

    /**
     * Default constructor. When this constructor is used, {@link #init(ConnectionInfo)} must be called
     * by the user to finish initialization, otherwise the ConnectionPool will not be usable. 
     */
	public JDBCDriverConnectionPool() {
		loader = getClass().getClassLoader();
	}
	
	public JDBCDriverConnectionPool(ClassLoader loader) {
		this.loader = loader;
	}

    /**
     * Creates a JDBCDriverConnectionPool and initializes the final state of connection pool. No further calls
     * to {@link #init(ConnectionInfo)} is required.
     *
     * @param connectionInfo {@link ConnectionInfo}
     */
	public JDBCDriverConnectionPool(ConnectionInfo connectionInfo) throws SQLException {
		loader = getClass().getClassLoader();
		init(connectionInfo);
		// Only this constructor sets RUNNING; the other constructors leave the status as READY.
		status = ConnectionPoolStatus.RUNNING;
	}
	
	/**
	 * The loader is null after init or deserialization; this method then falls back to this
	 * class's loader.
	 */
	ClassLoader getClassLoader() {
		if( loader == null ) {
			loader = getClass().getClassLoader();
		}
		return loader;
	}

	
	public JDBCDriverConnectionPool(ConnectionInfo connectionInfo, ClassLoader loader) throws SQLException {
		this.loader = loader;
		init(connectionInfo);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(ConnectionInfo connectionInfo) throws SQLException {
		this.connectionInfo = connectionInfo;
		connectionInfo.setClassLoader(getClassLoader());
		connectionStr = connectionInfo.getURL();
		driverClassName = connectionInfo.getDriver();
		dbuserName = connectionInfo.getUserName();
		dbpassword = connectionInfo.getPassword();
		String inactivityStr = connectionInfo.getProperty("inactivity-timeout");
		if( inactivityStr != null ) {
			try {
				// The property is in seconds, so "600" gives 600000 ms; the long multiply avoids
				// int overflow. A non-numeric value leaves the previous timeout in place.
				inactivityTimeout = Integer.parseInt(inactivityStr) * 1000L;
			} catch(IllegalArgumentException ignore) {
				
			}
		}
		
		loadDriverClass();
		// From here on, getClassLoader falls back to this class's own loader, and the pool no
		// longer refers to the supplied one.
		loader = null;
		initInstance();
	}
	
	protected void loadDriverClass() throws SQLException {
		try {
			driverClass = Class.forName(driverClassName, true, getClassLoader());
		} catch(Exception exe) {
			SQLException sqlException = new SQLException("Error loading driver class "+driverClassName+
					". This could be problem with the driver itself, or that the driver is not found in the classpath.");
			sqlException.initCause(exe);
			throw sqlException;
		}		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getConnectionCount() {
		return freeConnections.size() + inuseConnections.size();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getInUseConnectionCount() {
		return inuseConnections.size();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getFreeConnectionCount() {
		return freeConnections.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDialect() {
		if( connectionInfo != null ) {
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
	
	/**
	 * Rebuilds transient state lazily, so a deserialized pool works again on its first
	 * getConnection or releaseConnection call.
	 */
	void initInstance() throws SQLException {
		if( freeConnections == null ) {
			freeConnections = new ArrayList();
		}
		if( inuseConnections == null ) {
			inuseConnections = new ArrayList();
		}
		if( driver == null ) {
			try {
				if( driverClass == null ) {
					loadDriverClass();
				}
				driver = (Driver) driverClass.newInstance();
			} catch (Exception e) {
				SQLException sqlException = new SQLException("Error instantiating driver "+e.getMessage());
				sqlException.initCause(e);
				throw sqlException;
			}
		}
	}

    /**
     * Gets the ConnectionInfo used by this ConnectionPool to create database connections
     *
     * @return the ConnectionInfo of this pool
     */
	@Override
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}
	
	/*
	 * 
	 * Methods dealing with connection management
	 * 
	 */
	@Override
	public synchronized Connection getConnection() throws SQLException {
		
		initInstance();
		
		Connection con;
		
		// Runs before a free connection is picked, so connections idle past the timeout are closed
		// and a fresh one is opened instead.
		checkInactivity();
		
		if (freeConnections.size() == 0) {
			con = connect();
		} else {
			// Taking from the end reuses the most recently released connection, and removal from
			// an ArrayList is cheapest there.
			con = (Connection) freeConnections.remove(freeConnections.size()-1);
		}
		inuseConnections.add(con);
		
		logStatus(con, false);
		
		return con;
	}
	
	@SuppressWarnings("unused")
	private void dumpStats() {
		System.out.println("FreeConnections = "+freeConnections.size()+
							", usedConnections="+inuseConnections.size()+
							":"+System.identityHashCode(this));
	}

	private Connection connect() throws SQLException {
		Properties props = connectionInfo.getDriverProperties();
		try {
			Connection con = driver.connect(connectionStr, props);			
			// Under JDBC, Driver.connect returns null when the URL is not meant for this driver.
			if( con == null ) {
				throw new SQLException("Error connecting to "+connectionInfo.getURL()+" as "+connectionInfo.getUserName());
			}
			// Pooled connections are always handed out with auto-commit disabled
			con.setAutoCommit(false);
			return con;
		} catch(SQLException sqlE) {
			log.debug("Error connecting to "+connectionInfo.getURL()+" as "+connectionInfo.getUserName(), sqlE);
			throw sqlE;
		}
	}
	
	private void checkInactivity() {
		long currentUsage = System.currentTimeMillis();
		// A zero lastUsage marks the first acquisition, so nothing is purged then. The gap is
		// measured between acquisitions only, and in-use connections are never touched.
		if( lastUsage != 0 ) {
			if( currentUsage - lastUsage > this.inactivityTimeout ) {
				if( freeConnections.size() > 0 ) {
					purgeInfo("Purging connections on timeout");
				}
				closeFreeConnections(null);
			}
		}
		lastUsage = currentUsage;
	}	

	private void purgeInfo(String s) {
		log.info("[Cleanup]"+s);
	}
	
	
	@Override
	public synchronized void releaseConnection(Connection con) throws SQLException {
		initInstance();
		// A connection the pool did not hand out is never added to the free list.
		if (inuseConnections.remove(con)) {
			freeConnections.add(con);
			logStatus(con, true);
		} else {
			//Attempting to release a connection that is not used
			log("Connection release error. Attempting to release unmanaged connection "+con.hashCode());
		}
	}
	
	@Override
	public synchronized void releaseConnection(Connection con, boolean corrupted) throws SQLException {
		initInstance();
		// A connection not in the in-use list is neither closed nor pooled. A corrupted one is
		// closed and dropped, and a failure while closing it is ignored.
		if( inuseConnections.remove(con) ) {
			if( corrupted ) {
				try {
					purgeInfo("Discarding possibly corrupted connection");
					con.close();
				} catch(SQLException ignore) {
					
				}
			} else {
				freeConnections.add(con);
			}
		}
		logStatus(con, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void commit(Connection con) throws SQLException {
		con.commit();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rollback(Connection con) throws SQLException {
		con.rollback();
	}

	@Override
	public synchronized void closeAllConnections() throws SQLException {
		// Both lists are always closed and cleared; only the last SQLException seen is rethrown
		// afterwards.
		SQLException toThrow = null;
		//Close all the used connections
		toThrow = closeInUseConnections(toThrow);
		
		toThrow = closeFreeConnections(toThrow);
	
		logStatus(null, true);
		
		if( toThrow != null ) {
			throw toThrow;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws SQLException {
		// Set first, so the status reads CLOSED even if closing a connection throws.
		status = ConnectionPoolStatus.CLOSED;
		closeAllConnections();
	}

	/**
	 * {@inheritDoc} In this implementation, this method is the same as {@link #close()}
	 */
	@Override
	public void close(long forceCloseTimeout) throws SQLException {
		close();
	}

	private SQLException closeInUseConnections(SQLException toThrow) {
		if( inuseConnections != null ) { 
			for(int i=0; i<inuseConnections.size(); i++ ) 
			{
				Connection con = (Connection) inuseConnections.get(i);
				try {
					con.close();
				} catch(SQLException sqlE) {
					toThrow = sqlE; //The last one..may not be good, but helps knowing something. 
				}
			}
			inuseConnections.clear();
		}
		return toThrow;
	}

	private SQLException closeFreeConnections(SQLException toThrow) {
		//Close all the free connections
		if( freeConnections != null ) {
			for(int i=0; i<freeConnections.size(); i++ ) 
			{
				Connection con = (Connection) freeConnections.get(i);
				try {
					con.close();
				} catch(SQLException sqlE) {
					toThrow = sqlE; //The last one..may not be good, but helps knowing something. 
				}
			}
			freeConnections.clear();
		}
		return toThrow;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Closes in-use connections as well as free ones.
		closeAllConnections();
	}

	/**
	 * Gets the default connection info from the file named by the db.xml system property
	 * (db.xml if not set), using the data source named by the db.datasource system property
	 * or the default connection of that file.
	 * 
	 * @return ConnectionInfo - default connection info
	 * @throws Exception
	 */
	public static final ConnectionInfo getDefaultConnectionInfo()
			throws Exception {
		String xmlFile = System.getProperty("db.xml");
		if( xmlFile == null ) {
			xmlFile = "db.xml";
		}
		xmlFile = StringUtils.replaceSystemPropertyInString(xmlFile);
		// A relative path is resolved against the working directory.
		if( !(new File(xmlFile)).exists() ) {
			throw new IllegalArgumentException("File not found "+xmlFile);
		}
		String dataSource = null;
		dataSource = System.getProperty("db.datasource");
		ConnectionXML connectionXML  = new ConnectionXML();
		ConnectionInfoList connectionInfoList = connectionXML.read(xmlFile);
		ConnectionInfo info = null;
		// A blank db.datasource value is treated like an unset one.
		if( dataSource != null && dataSource.trim().length() != 0 ) {
			info = connectionInfoList.getConnectionInfo(dataSource);
		} else {
			info = connectionInfoList.getDefaultConnection();
		}
		return info;		
	}
	
	public static final JDBCDriverConnectionPool createConnectionPool() throws Exception {
		return new JDBCDriverConnectionPool(ConnectionInfo.getConnectionInfoFromPath());
	}
	
	static void log(String str) {
	}
	
    /**
     * A null connection logs only the in-use and free counts.
     */
    void logStatus(Connection con, boolean release) {
    	String str = "";
		if( con != null ) {
	    	if( release ) {
	    		str = "Releasing connection ";
	    	} else {
			str = "Acquiring connection ";
	    	}
			str += con.hashCode() + ". ";
    	}
		str += "In use = " + inuseConnections.size() + " free = " + freeConnections.size();
	    log(str);
    }
	
	public int getConnectionsInUse() {
		return inuseConnections.size();
	}

}
