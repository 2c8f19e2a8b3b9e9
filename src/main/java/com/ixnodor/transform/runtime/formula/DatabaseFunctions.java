/*
 * Gives transformation formulas database access in two ways: direct JDBC work on pooled
 * connections, and calls to a persistence manager looked up per message. An instance caches one
 * connection and pool per data source name and records every statement it creates. On dispose it
 * closes those statements, then commits and releases each connection. The static one-shot helpers
 * create an instance, run one statement and dispose it in a finally block. The result-set helpers
 * move a fresh cursor onto its first row before reading or stepping, and the message functions
 * pass the persistence manager a context carrying the data source and selected properties.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.IDisposable;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.cache.Map;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionPool;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

/**
 * An instance has one owner: statements obtained from it, and the result sets they produce, stay
 * open until dispose is called.
 */
public class DatabaseFunctions
		implements IDisposable {
	/**
	 * Context property key under which the data source name is stored before a persistence manager
	 * call; it is set only when a data source is given.
	 */
	private static final String DATASOURCE_NAME = "datasource.name";
	/**
	 * Appended to a message name to form the persistence manager lookup name, so message "Invoice"
	 * resolves to "InvoicePM".
	 */
	private static final String PERSISTENCE_MANAGER_SUFFIX = "PM";

	/**
	 * Message codes passed to TransformException.createFormatted: SRT553 for statement creation
	 * failures, SRT554 for execution failures, SRT557 and SRT558 for column reads by index and by
	 * name, and SRT559 for cursor movement failures.
	 */
	private static final String SRT_553 = "SRT553";
	private static final String SRT_554 = "SRT554";
	private static final String SRT_557 = "SRT557";
	private static final String SRT_558 = "SRT558";
	private static final String SRT_559 = "SRT559";

	/**
	 * Connection property read by isScrollable. Its value is parsed with Boolean.parseBoolean, so
	 * only "true" in any letter case enables scrolling, while an absent or empty value counts as
	 * scrollable.
	 */
	private static final String SCROLLABLE	= "scrollable";

	/**
	 * Holds references to all the Statement objects created by this object.
	 * These references are used to close the Statements when the DatabaseFunctions
	 * is disposed.
	 */
	private List statements			= new ArrayList();
	/**
	 * The connection of the data source most recently passed to getConnection. The statement
	 * factories read this field right after calling getConnection, so those two steps must stay in
	 * that order.
	 */
	private Connection connection;
	/**
	 * Pool paired with connection and updated at the same time; isScrollable reads it, so its
	 * value only applies after getConnection has run.
	 */
	private ConnectionPool	connectionPool;
	/**
	 * The connection opened for each data source, and its pool, so that a query on another data
	 * source runs on that data source's own connection.
	 */
	private HashMap connections		= new HashMap();
	private HashMap connectionPools	= new HashMap();

	/**
	 * Shared runtime log, used here to report invalid fetch.size values.
	 */
	protected static Log log = LogFactory.getRuntimeLog();

	static void log( String message ) {
	}

	/**
	 * Creates a new Statement object for the specified data source.
	 *
	 * @param	dataSource		name of the data source
	 * @return	Statement
	 */
	protected Statement createStatement( String dataSource )
			throws TransformException {
		// Through the two-argument overload, this path reads scrollability from the connection
		// configuration instead of taking it as an argument.
		return createStatement(dataSource, null);
	}

	protected Statement createStatement( String dataSource, Map properties )
		throws TransformException {
		// scrollability is taken from the connection configuration
		return createStatement(dataSource, true, true, properties);
	}

	protected Statement createStatement( String dataSource, boolean scrollable )
		throws TransformException {
		return createStatement(dataSource, scrollable, null);
	}

	protected Statement createStatement( String dataSource,
			boolean scrollable, Map properties )
		throws TransformException {
		// The caller's flag is used as given, because readScrollableFromConfig is false on this
		// path.
		return createStatement(dataSource, scrollable, false, properties);
	}
		
	/**
	 * Shared implementation. It fetches or reuses the cached connection, decides scrollability,
	 * and creates a read-only statement that is either scroll-insensitive or forward-only. It then
	 * applies fetch.size and registers the statement for dispose. Any SQLException, including one
	 * raised while setting the fetch size, becomes SRT553 with the original cause attached.
	 */
	private Statement createStatement( String dataSource, boolean scrollable,
											boolean readScrollableFromConfig, Map properties ) 
			throws TransformException {
		try {
			// Must run before isScrollable and before the connection field is used, since it sets
			// both connection and connectionPool for this data source.
			getConnection( dataSource );
			Statement statement = null;
			if (readScrollableFromConfig) {
				// isScrollable reads connectionPool, which the getConnection call above has just
				// set for this data source.
				scrollable = isScrollable();
			}
			// Scroll-insensitive statements support the cursor jumps made by dbFirst, dbLast,
			// dbPrevious and dbCountRecords; forward-only ones only move ahead.
			if (scrollable) {
				statement = connection.createStatement( ResultSet.TYPE_SCROLL_INSENSITIVE,
														ResultSet.CONCUR_READ_ONLY );
			}
			else {
				statement = connection.createStatement();
			}
			setFetchSizeInStatement(properties, statement);
			// Registering the statement lets dispose close it later, together with any result set
			// it produced.
			statements.add( statement );
			incrementOpenStatements();
			return statement;
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_553 );
			te.setDetail( e );
			throw te;
		}
	}

	/**
	 * Applies the optional fetch.size property. The value is converted with toString and parsed as
	 * an int, so Integer 200 and "200" both set a fetch size of 200. Zero, negative and
	 * non-numeric values such as "0", "-5" or "abc" are logged and leave the driver default
	 * unchanged. A null map or a missing key does nothing.
	 */
	private void setFetchSizeInStatement(Map properties, Statement statement) throws SQLException {
		if (properties != null) {
			Object value = properties.get("fetch.size");
			if (value != null) {
				String fetchStr = value.toString();
				try {
					int fetchSize = Integer.parseInt(fetchStr);
					if (fetchSize <= 0) {
						log.error("Invalid fetch.size property " + fetchStr);
					} else {
						statement.setFetchSize(fetchSize);
					}
				} 
				catch (IllegalArgumentException e) {
					log.error("Invalid fetch.size property " + fetchStr);
				}
			}
		}
	}

	/**
	 * Creates a new PreparedStatement object for the specified data source.
	 *
	 * @param	dataSource		name of the data source
	 * @param	sql				SQL command with place-holders
	 * @param	scrollable		If true, creates a scrollable
	 *							PreparedStatement object.
	 * @return	PreparedStatement
	 */
	protected PreparedStatement createPreparedStatement(
			String dataSource, String sql, boolean scrollable )
				throws TransformException {
		return createPreparedStatement(dataSource, sql, scrollable, null);
	}

	/**
	 * Same connection and registration steps as createStatement, but the SQL is compiled up front.
	 * Scrollability comes only from the argument, never from configuration. Failures while setting
	 * the fetch size also surface as SRT553.
	 */
	protected PreparedStatement createPreparedStatement(
			String dataSource, String sql, boolean scrollable, Map properties )
		throws TransformException {
		try {
			getConnection( dataSource );
			PreparedStatement statement = null;
			if( scrollable ) {
				statement = connection.prepareStatement( sql,
														 ResultSet.TYPE_SCROLL_INSENSITIVE,
														 ResultSet.CONCUR_READ_ONLY );
			}
			else {
				statement = connection.prepareStatement( sql );
			}
			setFetchSizeInStatement(properties, statement);
			statements.add( statement );
			incrementOpenStatements();
			return statement;
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_553 );
			te.setDetail( e );
			throw te;
		}
	}

	/**
	 * Creates a new CallableStatement object for the specified data source.
	 *
	 * @param	dataSource		name of the data source
	 * @param	sql				SQL command with place-holders
	 * @param	scrollable		If true, creates a scrollable
	 *							CallableStatement object.
	 * @return	CallableStatement
	 */
	protected CallableStatement createCallableStatement(
										String dataSource, String sql,
										boolean scrollable )
				throws TransformException {
		// Like createPreparedStatement but prepares a call; no properties are accepted, so no
		// fetch size is applied.
		try {
			getConnection( dataSource );
			CallableStatement statement = null;
			if( scrollable ) {
				statement = connection.prepareCall( sql,
													ResultSet.TYPE_SCROLL_INSENSITIVE,
													ResultSet.CONCUR_READ_ONLY );
			}
			else {
				statement = connection.prepareCall( sql );
			}
			statements.add( statement );
			incrementOpenStatements();
			return statement;
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_553 );
			te.setDetail( e );
			throw te;
		}
	}
	
	/**
	 * Decides scrollability from the configuration of the pool chosen by the latest getConnection.
	 * No connection info gives false, and a missing or empty scrollable property gives true.
	 * Otherwise the parsed value is used, so "false" or "no" give false and "TRUE" gives true.
	 */
	private boolean isScrollable() {
		ConnectionInfo connectionInfo = connectionPool.getConnectionInfo();
		if(connectionInfo != null) {
			String property = connectionInfo.getAllProperties().getProperty(SCROLLABLE); //$NON-NLS-1$
			if(StringUtils.isNotEmpty(property)){
				return Boolean.parseBoolean(property);
			}
			return true ;
		}
		return false ;
	}

/**
 * Counter shared by every instance. It is raised for each statement created and lowered for each
 * statement closed in dispose; its value appears only in the message passed to log.
 */
static int openStatements = 0;

	private static void incrementOpenStatements() {
		openStatements++;
	}

	private static void decrementOpenStatements() {
		openStatements--;
	}

	/**
	 * Resolves a data source name to its pool through the lookup context. Any failure, checked or
	 * unchecked, is wrapped as SRT565 carrying the data source name and the original exception.
	 */
	public ConnectionPool
			getConnectionPool( String dataSource )
			throws TransformException {
		try {
			return LookupHelper.getLookupContext()
					.lookupDataSource( dataSource );
		}
		catch( Exception e ) {
			TransformException te = TransformException.createFormatted(
										"SRT565", dataSource );
			te.setDetail( e );
			throw  te;
		}
	 }
	/**
	 * Returns the cached connection for the data source. On first use it gets the pool, takes a
	 * connection from it and caches both under the name. Either way it sets the connection and
	 * connectionPool fields, which the statement factories and isScrollable then use. Later calls
	 * with the same name reuse the connection, so all statements of one instance on one data
	 * source share one connection and one commit.
	 */
	public Connection getConnection( String dataSource )	throws TransformException,SQLException
			
			 {
		connection = (Connection) connections.get( dataSource );
		connectionPool = (ConnectionPool) connectionPools.get( dataSource );
		// Only connection is tested because connections and connectionPools are always written
		// together, so a cached connection implies a cached pool.
		if( connection == null )
		{
		 	connectionPool = getConnectionPool( dataSource );
			connection = connectionPool.getConnection();
			connections.put( dataSource, connection );
			connectionPools.put( dataSource, connectionPool );
		}
		
		return connection;
	}

	/**
	 * Closes all Statement objects created by this DatabaseFunctions.
	 * Uncommitted data on each connection opened is
	 * committed before the connection is released.
	 */
	
	public void dispose() {
		// Each close, commit and release is wrapped on its own, so one SQLException does not stop
		// the remaining statements or connections from being handled.
		try
		{
			if( statements.size() > 0 ) {
				for( Object object:statements ) {
					Statement statement = (Statement) object;
					decrementOpenStatements();
					log("Statement closed open = " + openStatements + " Identity = " + statement.hashCode());
					try {
						statement.close();
					} catch( SQLException e ) {
					}
				}
			}	
			// Statements are all closed before any connection is committed and released, so no
			// statement is still in use on a connection handed back to its pool.
			for( Object dataSource:connections.keySet() ) {
				connection = (Connection) connections.get( dataSource );
				connectionPool = (ConnectionPool) connectionPools.get( dataSource );
				try {
					connectionPool.commit( connection );				
				} catch( SQLException e ) {
				}
				try {					
					connectionPool.releaseConnection( connection );
				} catch( SQLException e ) {
				}
			}
			
		} finally {
			// The finally block clears all state even if an unchecked exception escapes, so a
			// second dispose finds nothing to close, commit or release.
			statements.clear();
			connections.clear();
			connectionPools.clear();
			connection = null;
		}
	}

	/**
	 * Calls dispose when the object is garbage collected; an instance that was already disposed
	 * has empty lists, so nothing more is done.
	 */
	protected void finalize()	{
		this.dispose();
	}
	public ResultSet dbQuery( String dataSource, String sql )
							 throws TransformException {
		return dbQuery( dataSource, null, sql );
	}

	/**
	 * The returned result set depends on a statement owned by this instance. The caller must read
	 * it before calling dispose, which closes the statement and with it the result set. Properties
	 * affect only the fetch size, and scrollability comes from configuration. A failing query
	 * raises SRT554 with the SQL text.
	 */
	public ResultSet dbQuery( String dataSource, Map properties, String sql )
							 throws TransformException {
		Statement stmt = createStatement( dataSource, properties );
		try {
			return stmt.executeQuery( sql );
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_554, sql );
			te.setDetail( e );
			throw te;
		}
    }

	/**
	 * One-shot execution on a fresh instance. The dispose in the finally block closes the
	 * statement, then commits and releases the connection, whether or not execution succeeded. A
	 * TransformException from statement creation passes through unchanged and is still followed by
	 * dispose.
	 */
	public static void dbExecute( String dataSource, String sql )
		throws TransformException {
		DatabaseFunctions databaseFunctions = new DatabaseFunctions();
		try {
			Statement stmt = databaseFunctions.createStatement( dataSource );
			stmt.execute( sql );
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_554, sql );
			te.setDetail( e );
			throw te;
		}
		finally {
			databaseFunctions.dispose();
		}
	}

	/**
	 * Binds params by position through populateStatement before executing. params must not be
	 * null; an empty array suits SQL without placeholders.
	 */
	public static void dbExecute( String dataSource, String sql,
								  Object[] params )
							 throws TransformException {
		DatabaseFunctions databaseFunctions = new DatabaseFunctions();
		try {
			PreparedStatement stmt =
				databaseFunctions.createPreparedStatement( dataSource, sql, false );
			populateStatement(stmt, params);
			stmt.execute();
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_554, sql );
			te.setDetail( e );
			throw te;
		}
		finally {
			databaseFunctions.dispose();
		}
	}

	/**
	 * Returns the driver's update count, for example 3 when three rows change; dispose then
	 * commits the change.
	 */
	public static int dbUpdate(String dataSource, String sql, Object[] params) throws TransformException {
		DatabaseFunctions databaseFunctions = new DatabaseFunctions();
		try {
			PreparedStatement stmt = databaseFunctions.createPreparedStatement(dataSource, sql, false);
			populateStatement(stmt, params);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			TransformException te =
					TransformException.createFormatted(SRT_554, sql);
			te.setDetail(e);
			throw te;
		} finally {
			databaseFunctions.dispose();
		}
	}

	/**
	 * Binds each element at JDBC's one-based position, after converting it with designerToSQLType.
	 * For example, params {"A", null} sets parameter 1 to "A" and parameter 2 to SQL NULL. A null
	 * array throws NullPointerException when its length is read.
	 */
	static void populateStatement(PreparedStatement stmt, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			Object param = params[i];
			Object sqlParam = designerToSQLType(param);
			// null parameters are bound as SQL NULL
			if (sqlParam != null) {
				stmt.setObject(i + 1, sqlParam);
			} else {
				stmt.setNull(i + 1, java.sql.Types.NULL);
			}
		}
	}

	/**
	 * Maps formula values to JDBC types. A java.util.Date with both date and time parts becomes a
	 * Timestamp, one with only a time part becomes a Time, and any other becomes a java.sql.Date,
	 * all with the same milliseconds. A Character becomes a one-character String, so 'Y' binds as
	 * "Y". Null and all other objects are returned unchanged.
	 */
	public static Object designerToSQLType(Object param) {
		if(param == null){
			return param;	
		}
		if(param instanceof java.util.Date){
			java.util.Date date = (java.util.Date)param;
			boolean time=Parsing.hasTimePart(date);
			boolean dt=Parsing.hasDatePart(date);  
			java.util.Date toRet; 
			if(dt && time){
				toRet= new java.sql.Timestamp(date.getTime());
			}else if(time){
				toRet= new java.sql.Time(date.getTime());
			}else{
				toRet= new java.sql.Date(date.getTime());
			}
			return toRet;
		}else if(param instanceof Character){
			Character character = (Character) param;
			return (character + "") ; //$NON-NLS-1$
		}
		return param;
	}
	
	/**
	 * Like dbExecute but runs executeUpdate and returns its count. The statement comes from the
	 * one-argument createStatement, so its scrollability follows configuration.
	 */
	public static int dbExecuteUpdate( String dataSource, String sql )
		throws TransformException {
		DatabaseFunctions databaseFunctions = new DatabaseFunctions();
		try {
			Statement stmt = databaseFunctions.createStatement( dataSource );
			return stmt.executeUpdate( sql );
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_554, sql );
			te.setDetail( e );
			throw te;
		}
		finally {
			databaseFunctions.dispose();
		}
	}

	/**
	 * Prepared variant with the same binding, counting and dispose steps as dbUpdate.
	 */
	public static int dbExecuteUpdate( String dataSource, String sql,
								  Object[] params )
							 throws TransformException {
		DatabaseFunctions databaseFunctions = new DatabaseFunctions();
		try {
			PreparedStatement stmt =
				databaseFunctions.createPreparedStatement( dataSource, sql, false );
			populateStatement(stmt, params);
			return stmt.executeUpdate();
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_554, sql );
			te.setDetail( e );
			throw te;
		}
		finally {
			databaseFunctions.dispose();
		}
	}

	/**
	 * Puts a fresh cursor on its first row so callers need not call next before reading. When the
	 * cursor is before the first row it advances once, and if there is no row it throws SRT555. A
	 * cursor past the last row throws SRT556. A cursor already on a row stays where it is. These
	 * TransformExceptions reach callers unwrapped, since callers only catch SQLException.
	 */
	private static void adjustResultSet( ResultSet resultSet, boolean validate )
			throws TransformException, SQLException {
		// The isBeforeFirst test comes first, so next is called only when the cursor has no row
		// yet and an existing position is never advanced.
		if( resultSet.isBeforeFirst() && !resultSet.next() ) {
		 	throw TransformException.createFormatted("SRT555"); //$NON-NLS-1$
		}
		else if( resultSet.isAfterLast() ) {
		 	throw TransformException.createFormatted("SRT556"); //$NON-NLS-1$
		}
	}

	/**
	 * Reads column 1 of the current row, after applying adjustResultSet.
	 */
	public static int dbGetInt( ResultSet resultSet )
			throws TransformException {
		return dbGetInt( resultSet, 1 );
	}

	/**
	 * Under JDBC, getInt reads SQL NULL as 0, so a null column returns the same value as zero.
	 * Failures report SRT557 with the index as text.
	 */
	public static int dbGetInt( ResultSet resultSet, int index )
			throws TransformException {
		try {
			adjustResultSet( resultSet, true );
			return resultSet.getInt( index );
		}
		catch( SQLException e ) {
			TransformException te =
				TransformException.createFormatted( SRT_557, String.valueOf(index) );
			te.setDetail( e );
			throw te;
		}
	}

    /**
     * The column is found by label; a failing read reports SRT558 with the field name.
     */
    public static int dbGetInt( ResultSet resultSet, String fieldName )
			throws TransformException {
		try {
			adjustResultSet( resultSet, true );
			return resultSet.getInt( fieldName );
		}
		catch( SQLException e ) {
			TransformException te =
				TransformException.createFormatted( SRT_558, fieldName );
			te.setDetail( e );
			throw te;
		}
    }

    public static double dbGetDouble( ResultSet resultSet )
    		throws TransformException {
		return dbGetDouble( resultSet, 1 );
	}

	/**
	 * As with dbGetInt, SQL NULL reads as 0.0.
	 */
	public static double dbGetDouble( ResultSet resultSet, int index )
    		throws TransformException {
    	try {
    		adjustResultSet( resultSet, true );
    		return resultSet.getDouble( index );
   		}
		catch( SQLException e ) {
			TransformException te =
				TransformException.createFormatted( SRT_557, String.valueOf(index) );
			te.setDetail( e );
			throw te;
		}
    }

	public static double dbGetDouble( ResultSet resultSet, String fieldName )
		 	    throws TransformException {
   		try {
   			adjustResultSet( resultSet, true );
   			return resultSet.getDouble( fieldName );
   		}
   		catch( SQLException e ) {
   			TransformException te =
					TransformException.createFormatted( SRT_558, fieldName );
   			te.setDetail( e );
   			throw te;
   		}
    }

	public static String dbGetString( ResultSet resultSet )
			throws TransformException {
		return dbGetString( resultSet, 1 );
	}

	/**
	 * getString returns null for SQL NULL, so null columns stay distinguishable here.
	 */
	public static String dbGetString( ResultSet resultSet, int index )
			throws TransformException {
		try {
			adjustResultSet( resultSet, true );
			return resultSet.getString( index );
		}
		catch( SQLException e ) {
			TransformException te =
				TransformException.createFormatted( SRT_557, String.valueOf(index) );
			te.setDetail( e );
			throw te;
		}
	}

    public static String dbGetString( ResultSet resultSet, String fieldName )
    		throws TransformException {
		try {
			adjustResultSet( resultSet, true );
			return resultSet.getString( fieldName );
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_558, fieldName );
			te.setDetail( e );
			throw te;
		}
    }

	public static java.util.Date dbGetDate( ResultSet resultSet )
		throws TransformException {
		return dbGetDate( resultSet, 1 );
	}

	/**
	 * Converts the column's java.sql.Date into a plain java.util.Date with the same millisecond
	 * value; SQL NULL comes back as null.
	 */
	public static java.util.Date dbGetDate( ResultSet resultSet, int index )
			throws TransformException {
		try {
			adjustResultSet(resultSet, true);
			java.sql.Date date = resultSet.getDate(index);
			if (date == null) {
				return null;
			} else {
				return new java.util.Date(date.getTime());
			}
		} catch (SQLException e) {
			TransformException te =
					TransformException.createFormatted(SRT_557, String.valueOf(index));
			te.setDetail(e);
			throw te;
		}
	}

	public static java.util.Date dbGetDate( ResultSet resultSet, String fieldName )
		throws TransformException {
		try {
			adjustResultSet( resultSet, true );
			java.sql.Date date = resultSet.getDate( fieldName );
			if (date == null) {
				return null;
			} else {
				return new java.util.Date(date.getTime());
			}
		}
		catch( SQLException e ) {
			TransformException te = TransformException.createFormatted( SRT_558, fieldName );
			te.setDetail( e );
			throw te;
		}
	}

	/**
	 * Applies adjustResultSet before advancing. On a cursor still before the first row, the
	 * adjustment moves it to row 1 and next then moves it to row 2; an empty result set throws
	 * SRT555 instead. The boolean from next is not returned, so reaching the end shows only on a
	 * later read, as SRT556.
	 */
	public static void dbNext( ResultSet resultSet )
			throws TransformException {
		try {
			adjustResultSet( resultSet, true );
			resultSet.next();
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_559 );
			te.setDetail( e );
			throw te;
		}
	}

	/**
	 * Moving back needs a scrollable result set under JDBC; on a forward-only one the driver's
	 * SQLException is reported as SRT559.
	 */
	public static void dbPrevious( ResultSet resultSet )
			throws TransformException {
		try {
			adjustResultSet( resultSet, false );
			resultSet.previous();
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_559 );
			te.setDetail( e );
			throw te;
		}
	}

	/**
	 * No adjustment is made here; first needs a scrollable result set, and a forward-only one
	 * fails with SRT559.
	 */
	public static void dbFirst( ResultSet resultSet )
			throws TransformException {
		try {
			resultSet.first();
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_559 );
			te.setDetail( e );
			throw te;
		}
	}

	public static void dbLast( ResultSet resultSet )
			throws TransformException {
		try {
			resultSet.last();
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_559 );
			te.setDetail( e );
			throw te;
		}
	}

	/**
	 * Reports whether a row follows the current one. A row number of 0 means there is no current
	 * row. If the cursor is then not before the first row, because it is after the last or the set
	 * is empty, the answer is false; otherwise the cursor is first moved to row 1. For three rows
	 * on a fresh cursor it moves to row 1 and returns true; with one row it returns false, because
	 * row 1 is last.
	 */
	public static boolean dbHasNext( ResultSet resultSet )
			throws TransformException {
		try {
			if( resultSet.getRow() == 0 ) {
				if( !resultSet.isBeforeFirst() ) {
					return false;
				}
				resultSet.next();
			}
		    return !resultSet.isLast() && !resultSet.isAfterLast();
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_559 );
			te.setDetail( e );
			throw te;
		}
	}

	/**
	 * Counts rows by jumping to the last row and then moving back by the difference, which
	 * restores the starting position. At row 3 of 10, last gives 10 and relative(-7) returns to
	 * row 3. This needs a scrollable result set.
	 */
	public static int dbCountRecords( ResultSet resultSet )
			throws TransformException {
		try {
			int row = resultSet.getRow();
			resultSet.last();
			int maxRow = resultSet.getRow();
			resultSet.relative( row-maxRow );
			return maxRow;
		}
		catch( SQLException e ) {
			TransformException te =
					TransformException.createFormatted( SRT_559 );
			te.setDetail( e );
			throw te;
		}
	}
/**
 * Builds a context carrying only the data source, with no extra properties.
 */
private static TransformContext getTransformContext(String dataSource) throws NamingException {	
	return getTransformContext(dataSource, null);
}
/**
 * Takes the context object from LookupHelper and stores the data source under datasource.name when
 * one is given. It then copies selected property entries into it; with both arguments null, the
 * context is returned as obtained.
 */
private static TransformContext getTransformContext(String dataSource, Map properties) throws NamingException {
	TransformContext cxt = LookupHelper.getTransformContextObject();
	if (dataSource != null) {
		cxt.setProperty(DATASOURCE_NAME, dataSource);	
	}
	if (properties != null) {
		prepareDatabaseContextProperties(properties, cxt);
	}
	return cxt;
}
/**
 * Copies only String keys that start with database.tableName or database.schemaName, or equal
 * fetch.size ignoring case. So "database.tableName.Orders" and "FETCH.SIZE" are copied and
 * "timeout" is skipped. Each value is copied as stored, under its original key.
 */
private static void prepareDatabaseContextProperties(Map dbTableContext,
		TransformContext cxt) {
	Iterator it = dbTableContext.getIterator();
	while (it.hasNext()) {
		Object key = it.next();
		if (key instanceof String) {
			String prop = key.toString();
			if (prop.startsWith("database.tableName")
					|| prop.startsWith("database.schemaName")
					|| prop.equalsIgnoreCase("fetch.size")){
				cxt.setProperty(prop, dbTableContext.get(key));
			}
		}
	}	
}
	/**
	 * These overloads fill in defaults: a null data source, null properties and an empty parameter
	 * array. All of them end in the five-argument dbCountSQLQueryMessagePool.
	 */
	public static int dbCountSQLQueryMessage( String messageName,
			 String sql )
		throws TransformException, RemoteException, NamingException {
		return dbCountSQLQueryMessage(messageName, (Map) null, sql);
	}
	
public static int dbCountSQLQueryMessage( String messageName, Map props,
			 String sql )
	throws TransformException, RemoteException, NamingException {
		return dbCountSQLQueryMessagePool( null, messageName, props, sql,
												new Object[0] );
	}

	public static int dbCountSQLQueryMessagePool( String dataSource, String messageName,
			 String sql )
	throws TransformException, RemoteException, NamingException {
		return dbCountSQLQueryMessagePool( dataSource, messageName, (Map) null, sql );
	}

	public static int dbCountSQLQueryMessagePool( String dataSource, String messageName,
		 Map props, String sql )
throws TransformException, RemoteException, NamingException {
	return dbCountSQLQueryMessagePool( dataSource, messageName, props, sql, new Object[0] );
}

	public static int dbCountSQLQueryMessage( String messageName,
				 String sql, Object[] params)
			throws TransformException, RemoteException, NamingException {
		return dbCountSQLQueryMessage(messageName, (Map) null, sql, params);
	}

	public static int dbCountSQLQueryMessage( String messageName, Map props,
				 String sql, Object[] params)
			throws TransformException, RemoteException, NamingException {
		return dbCountSQLQueryMessagePool( null, messageName, props, sql, params );
	}

	public static int dbCountSQLQueryMessagePool( String dataSource, String messageName,
			 String sql, Object[] params )
		throws TransformException, RemoteException, NamingException {
		return dbCountSQLQueryMessagePool( dataSource, messageName, (Map) null, sql, params );
	}

	/**
	 * Looks up the persistence manager named messageName plus "PM". It asks that manager to count
	 * the rows of the raw SQL with the given parameters, inside a context carrying the data source
	 * and the copied properties.
	 */
	public static int dbCountSQLQueryMessagePool( String dataSource, String messageName,
		 Map props, String sql, Object[] params )
throws TransformException, RemoteException, NamingException {
		PersistenceManager persistenceManager = LookupHelper
								.getLookupContext().lookupPersistenceManager(
									messageName + PERSISTENCE_MANAGER_SUFFIX);
		TransformContext cxt = getTransformContext(dataSource, props);
		return persistenceManager.countSQL(sql, params, cxt);
	}

	/**
	 * Overloads that fill in a default data source, properties and parameters before reaching the
	 * five-argument dbSQLQueryMessagePool.
	 */
	public static DataObjectSection dbSQLQueryMessage(
			String messageName, String sql )
			throws TransformException, RemoteException, NamingException {
		return dbSQLQueryMessage(messageName, (Map) null, sql);
	}

	public static DataObjectSection dbSQLQueryMessage(
			String messageName, Map props, String sql )
			throws TransformException, RemoteException, NamingException {
		return dbSQLQueryMessagePool( null, messageName, props, sql,
												new Object[0] );
	}

	public static DataObjectSection dbSQLQueryMessagePool(
			String dataSource, String messageName, String sql )
			throws TransformException, RemoteException, NamingException {
		return dbSQLQueryMessagePool( dataSource, messageName, (Map) null, sql );
	}

	public static DataObjectSection dbSQLQueryMessagePool(
			String dataSource, String messageName, Map props, String sql )
			throws TransformException, RemoteException, NamingException {
		return dbSQLQueryMessagePool( dataSource, messageName, props, sql, new Object[0] );
	}

	public static DataObjectSection dbSQLQueryMessage(
		String messageName, String sql, Object[] params )
		throws TransformException, RemoteException, NamingException {
		return dbSQLQueryMessage(messageName, (Map) null, sql, params);
	}

	public static DataObjectSection dbSQLQueryMessage(
		String messageName, Map props, String sql, Object[] params )
			throws TransformException, RemoteException, NamingException {
		return dbSQLQueryMessagePool( null, messageName, props, sql, params );
	}

	public static DataObjectSection dbSQLQueryMessagePool(
		String dataSource, String messageName, String sql, Object[] params )
			throws TransformException, RemoteException, NamingException {
		return dbSQLQueryMessagePool( dataSource, messageName, (Map) null, sql, params );
	}

	/**
	 * Runs raw SQL through the message's persistence manager with findSQL and returns its
	 * DataObjectSection. Unlike dbQuery, no connection or statement of this class is involved, so
	 * there is nothing here to dispose.
	 */
	public static DataObjectSection dbSQLQueryMessagePool(
		String dataSource, String messageName, Map props, String sql, Object[] params )
throws TransformException, RemoteException, NamingException {
	PersistenceManager persistenceManager = LookupHelper
							.getLookupContext().lookupPersistenceManager(
								messageName + PERSISTENCE_MANAGER_SUFFIX);
	TransformContext cxt = getTransformContext(dataSource, props);
	return persistenceManager.findSQL(sql, params, cxt);
}

	/**
	 * Overloads that fill in a null data source, null properties and an empty parameter array
	 * before reaching the seven-argument dbSQLLimitQueryMessagePool.
	 */
	public static DataObjectSection dbSQLLimitQueryMessage(
			String messageName, String sql, int start, int count )
			throws TransformException, RemoteException, NamingException {
		return dbSQLLimitQueryMessage(messageName, (Map) null, sql, start, count);
	}

	public static DataObjectSection dbSQLLimitQueryMessage(
		String messageName, Map props, String sql, int start, int count )
		throws TransformException, RemoteException, NamingException {
		return dbSQLLimitQueryMessagePool(
			null, messageName, props, sql, start, count, new Object[0] );
	}

	public static DataObjectSection dbSQLLimitQueryMessagePool(
			String dataSource, String messageName, String sql, int start, int count )
			throws TransformException, RemoteException, NamingException {
		return dbSQLLimitQueryMessagePool(
					dataSource, messageName, (Map) null, sql, start, count );
	}

	public static DataObjectSection dbSQLLimitQueryMessagePool(
		String dataSource, String messageName, Map properties, String sql,
		int start, int count )
		throws TransformException, RemoteException, NamingException {
		return dbSQLLimitQueryMessagePool(
			dataSource, messageName, properties, sql, start, count,
			new Object[0] );
	}

	public static DataObjectSection dbSQLLimitQueryMessage(
			String messageName, String sql, int start, int count,
			Object[] params )
			throws TransformException, RemoteException, NamingException {
		return dbSQLLimitQueryMessage(messageName, (Map) null, sql, start, count, params);
	}

	public static DataObjectSection dbSQLLimitQueryMessage(
			String messageName, Map props, String sql, int start, int count,
			Object[] params )
			throws TransformException, RemoteException, NamingException {
		return dbSQLLimitQueryMessagePool( null, messageName, props, sql, start, count, params );
	}

	public static DataObjectSection dbSQLLimitQueryMessagePool(
			String dataSource, String messageName, String sql, int start,
			int count, Object[] params )
		throws TransformException, RemoteException, NamingException {
		return dbSQLLimitQueryMessagePool(dataSource, messageName, (Map) null, sql, start, count, params );
	}

	/**
	 * Passes start and count unchanged to findSQL, together with the SQL and parameters; how they
	 * limit the rows is up to the persistence manager.
	 */
	public static DataObjectSection dbSQLLimitQueryMessagePool(
			String dataSource, String messageName, Map props, String sql,
			int start, int count, Object[] params )
		throws TransformException, RemoteException, NamingException {
		PersistenceManager persistenceManager = LookupHelper
								.getLookupContext().lookupPersistenceManager(
									messageName + PERSISTENCE_MANAGER_SUFFIX);
		TransformContext cxt = getTransformContext(dataSource, props);
		return persistenceManager.findSQL( sql, start, count, params, cxt );
	}

	/**
	 * Named-query overloads; each fills in a missing data source, properties or parameters and
	 * ends in the five-argument dbQueryMessagePool.
	 */
	public static DataObjectSection dbQueryMessage( String messageName,
													String queryName )
        throws TransformException, RemoteException, NamingException {
		return dbQueryMessagePool( null, messageName, queryName, new Object[0]);
	}

	public static DataObjectSection dbQueryMessage( String messageName, Map props,
			String queryName ) throws TransformException, RemoteException,
			NamingException {
		return dbQueryMessagePool(null, messageName, props, queryName, new Object[0]);
	}

	public static DataObjectSection dbQueryMessagePool( String dataSource,
							String messageName, String queryName )
	        throws TransformException, RemoteException, NamingException {
		return dbQueryMessagePool(
							dataSource, messageName, queryName, new Object[0]);
	}

	public static DataObjectSection dbQueryMessagePool( String dataSource,
			String messageName, Map props, String queryName ) throws TransformException,
	RemoteException, NamingException {
		return dbQueryMessagePool(dataSource, messageName, props, queryName,
				new Object[0]);
	}

	public static DataObjectSection dbQueryMessage( String messageName,
							String queryName, Object[] params )
        throws TransformException, RemoteException, NamingException {
		return dbQueryMessagePool(null, messageName, queryName, params );
	}

	public static DataObjectSection dbQueryMessage( String messageName, Map props,
			 					String queryName, Object[] params )
		throws TransformException, RemoteException, NamingException {
		return dbQueryMessagePool(null, messageName, props, queryName, params );
	}

	public static DataObjectSection dbQueryMessagePool( String dataSource,
				String messageName, String queryName, Object[] params )
			throws TransformException, RemoteException, NamingException {
		return dbQueryMessagePool(dataSource, messageName, (Map) null, queryName, params );
	}

	/**
	 * Runs a named query of the message's persistence manager, not SQL text, passing the
	 * parameters and a context built from the data source and properties.
	 */
	public static DataObjectSection dbQueryMessagePool( String dataSource,
															String messageName, Map props, String queryName, Object[] params )
							throws TransformException, RemoteException, NamingException {
		PersistenceManager persistenceManager = LookupHelper
								.getLookupContext().lookupPersistenceManager(
									messageName + PERSISTENCE_MANAGER_SUFFIX);
		TransformContext cxt = getTransformContext(dataSource, props);
		return persistenceManager.find(queryName, params, cxt );
	}

	/**
	 * Asks the message's persistence manager which column is mapped to the given field name.
	 */
	public static String dbGetColumnName(String messageName,
	        String fieldName) throws TransformException, RemoteException,
	        NamingException {
		PersistenceManager persistenceManager = LookupHelper.getLookupContext()
		        .lookupPersistenceManager(
		                messageName + PERSISTENCE_MANAGER_SUFFIX);
		return persistenceManager.dbGetColumnName( fieldName );
	}

	/**
	 * Returns the table name the message's persistence manager reports for the message as a whole.
	 */
	public static String dbGetTableName(String messageName)
	        throws TransformException, RemoteException, NamingException {
		PersistenceManager persistenceManager = LookupHelper.getLookupContext()
				.lookupPersistenceManager(
						messageName + PERSISTENCE_MANAGER_SUFFIX);
		return persistenceManager.dbGetTableName();
	}

	/**
	 * Same lookup, but for one named section of the message.
	 */
	public static String dbGetTableName(String messageName, String sectionName)
	        throws TransformException, RemoteException, NamingException {
		PersistenceManager persistenceManager = LookupHelper.getLookupContext()
				.lookupPersistenceManager(
						messageName + PERSISTENCE_MANAGER_SUFFIX);
		return persistenceManager.dbGetTableName( sectionName );
	}

	/**
	 * Returns the primary key list the persistence manager reports for the given table.
	 */
	public static StringList dbGetPrimaryKeys(String messageName,
	        String tableName) throws TransformException, RemoteException,
	        NamingException {
		PersistenceManager persistenceManager = LookupHelper.getLookupContext()
		        .lookupPersistenceManager(
		                messageName + PERSISTENCE_MANAGER_SUFFIX);
		return persistenceManager.dbGetPrimaryKeys( tableName );
	}

	/**
	 * Returns the foreign key list the persistence manager reports for the given table.
	 */
	public static StringList dbGetForeignKeys(String messageName,
	        String tableName) throws TransformException, RemoteException,
	        NamingException {
		PersistenceManager persistenceManager = LookupHelper.getLookupContext()
		        .lookupPersistenceManager(
		                messageName + PERSISTENCE_MANAGER_SUFFIX);
		return persistenceManager.dbGetForeignKeys( tableName );
	}

	/**
	 * Limited named-query overloads that fill in a null data source, null properties and no
	 * parameters.
	 */
	public static DataObjectSection dbLimitQueryMessage( String messageName,
				String queryName, int start, int count )
            throws TransformException, RemoteException, NamingException {
        return dbLimitQueryMessagePool(
										null, messageName, queryName,
										start, count, new Object[0] );
	}

	public static DataObjectSection dbLimitQueryMessage( String messageName, Map props,
			String queryName, int start, int count )
            throws TransformException, RemoteException, NamingException {
        return dbLimitQueryMessagePool(
										null, messageName, props, queryName,
										start, count, new Object[0] );
	}


	public static DataObjectSection dbLimitQueryMessagePool( String dataSource,
				String messageName, String queryName, int start, int count )
		throws TransformException, RemoteException, NamingException {
		return dbLimitQueryMessagePool(
								dataSource, messageName, queryName,
								start, count, new Object[0] );
	}

	public static DataObjectSection dbLimitQueryMessagePool( String dataSource,
			String messageName, Map props, String queryName, int start, int count )
	throws TransformException, RemoteException, NamingException {
		return dbLimitQueryMessagePool(
								dataSource, messageName, props, queryName,
								start, count, new Object[0] );
	}

	public static DataObjectSection dbLimitQueryMessage( String messageName,
							String queryName, int start, int count, Object[] params )
    	    throws TransformException, RemoteException, NamingException {
      	return dbLimitQueryMessagePool(
										null, messageName,	queryName,
										start, count, params );
	}

	public static DataObjectSection dbLimitQueryMessage( String messageName, Map props,
			String queryName, int start, int count, Object[] params )
	  	    throws TransformException, RemoteException, NamingException {
	  	return dbLimitQueryMessagePool(
									null, messageName, props,  queryName,
									start, count, params );
	}

	public static DataObjectSection dbLimitQueryMessagePool( String dataSource,
				String messageName, String queryName, int start, int count,
				Object[] params )
		throws TransformException, RemoteException, NamingException {
		return dbLimitQueryMessagePool(
								dataSource, messageName, (Map) null, queryName,
								start, count, params );
	}

	/**
	 * Named query whose start and count are passed to the persistence manager's find, along with
	 * the parameters and the context.
	 */
	public static DataObjectSection dbLimitQueryMessagePool( String dataSource,
			String messageName, Map props, String queryName, int start, int count,
			Object[] params )
	throws TransformException, RemoteException, NamingException {
		PersistenceManager persistenceManager = LookupHelper
								.getLookupContext().lookupPersistenceManager(
									messageName + PERSISTENCE_MANAGER_SUFFIX);
		TransformContext cxt = getTransformContext(dataSource, props);
		return persistenceManager.find(queryName, params, start, count, cxt );
	}

	/**
	 * Count overloads that fill in defaults before reaching the five-argument dbCountMessagePool.
	 */
	public static int dbCountMessage( String messageName,
			String queryName )
		throws TransformException, RemoteException, NamingException {
		return dbCountMessagePool(null, messageName, queryName, new Object[0] );
	}

	public static int dbCountMessage( String messageName, Map props,
			String queryName )
	throws TransformException, RemoteException, NamingException {
		return dbCountMessagePool(null, messageName, props,  queryName, new Object[0] );
	}

	public static int dbCountMessagePool( String dataSource,
			String messageName, String queryName )
	throws TransformException, RemoteException, NamingException {
		return dbCountMessagePool(
								dataSource, messageName, queryName, new Object[0] );
	}

	public static int dbCountMessagePool( String dataSource,
			String messageName, Map props, String queryName )
	throws TransformException, RemoteException, NamingException {
		return dbCountMessagePool(
								dataSource, messageName, props, queryName, new Object[0] );
	}

	public static int dbCountMessage( String messageName,
			String queryName, Object[] params )
		throws TransformException, RemoteException, NamingException {
		return dbCountMessagePool(null, messageName, queryName, params );
	}

	public static int dbCountMessage( String messageName, Map props,
			String queryName, Object[] params )
		throws TransformException, RemoteException, NamingException {
		return dbCountMessagePool(null, messageName, props, queryName, params );
	}

	public static int dbCountMessagePool( String dataSource,
				String messageName, String queryName, Object[] params )
		throws TransformException, RemoteException, NamingException {
		return dbCountMessagePool(dataSource, messageName, (Map) null, queryName, params );
	}

	/**
	 * Counts the results of a named query through the persistence manager's count, in a context
	 * built from the data source and properties.
	 */
	public static int dbCountMessagePool( String dataSource,
			String messageName, Map props, String queryName, Object[] params )
	throws TransformException, RemoteException, NamingException {
		PersistenceManager persistenceManager = LookupHelper
								.getLookupContext().lookupPersistenceManager(
									messageName + PERSISTENCE_MANAGER_SUFFIX);
		TransformContext cxt = getTransformContext(dataSource, props);
		return persistenceManager.count(queryName, params, cxt );
	}

	/**
	 * Each aggregate helper builds a SELECT with getAggregateSQL and reads the first column of the
	 * first row. An omitted condition is passed as the empty string, which adds no where clause.
	 */
	public static double dbSumDouble(String dataSourceName,
			 String tableName,
			String fieldName) throws TransformException{
		return dbSumDouble(dataSourceName, tableName, fieldName, "");
	}

	public static double dbSumDouble(String dataSourceName,
			String tableName,
			String fieldName,
			String condition) throws TransformException {
		String sql = getAggregateSQL(tableName, fieldName, condition, "Sum");
		return executeSQLDouble(dataSourceName, sql);
	}

	/**
	 * Integer variants run the same query as the double ones and truncate toward zero, so a sum of
	 * 12.75 returns 12.
	 */
	public static int dbSum(String dataSourceName, String tableName, String fieldName) throws TransformException {
		return dbSum(dataSourceName, tableName, fieldName, "");
	}

	public static int dbSum(String dataSourceName,
	        String tableName,
	        String fieldName,
	        String condition) throws TransformException {
		String sql = getAggregateSQL(tableName, fieldName, condition, "Sum");
		return executeSQLInt(dataSourceName, sql);
	}

	/**
	 * Avg has no integer variant, so the average is always returned as a double.
	 */
	public static double dbAvg(String dataSourceName, String tableName, String fieldName) throws TransformException {
		return dbAvg(dataSourceName, tableName, fieldName, "");
	}

	public static double dbAvg(String dataSourceName,
	        String tableName,
	        String fieldName,
	        String condition) throws TransformException {
		String sql = getAggregateSQL(tableName, fieldName, condition, "Avg");
		return executeSQLDouble(dataSourceName, sql);
	}

	public static double dbMaxDouble(String dataSourceName,
			 String tableName,
			String fieldName) throws TransformException{
		return dbMaxDouble(dataSourceName, tableName, fieldName, "");
	}

	public static double dbMaxDouble(String dataSourceName,
			String tableName,
			String fieldName,
			String condition) throws TransformException {
		String sql = getAggregateSQL(tableName, fieldName, condition, "Max");
		return executeSQLDouble(dataSourceName, sql);
	}

	public static int dbMax(String dataSourceName,
	        String tableName,
	        String fieldName) throws TransformException {
		return dbMax(dataSourceName, tableName, fieldName, "");
	}

	public static int dbMax(String dataSourceName,
	        String tableName,
	        String fieldName,
	        String condition) throws TransformException {
		String sql = getAggregateSQL(tableName, fieldName, condition, "Max");
		return executeSQLInt(dataSourceName, sql);
	}

	public static double dbMinDouble(String dataSourceName,
			 String tableName,
			String fieldName) throws TransformException{
		return dbMinDouble(dataSourceName, tableName, fieldName, "");
	}

	public static double dbMinDouble(String dataSourceName,
			String tableName,
			String fieldName,
			String condition) throws TransformException {
		String sql = getAggregateSQL(tableName, fieldName, condition, "Min");
		return executeSQLDouble(dataSourceName, sql);
	}

	public static int dbMin(String dataSourceName,
	        String tableName,
	        String fieldName) throws TransformException {
		return dbMin(dataSourceName, tableName, fieldName, "");
	}

	public static int dbMin(String dataSourceName,
	        String tableName,
	        String fieldName,
	        String condition) throws TransformException {
		String sql = getAggregateSQL(tableName, fieldName, condition, "Min");
		return executeSQLInt(dataSourceName, sql);
	}

	/**
	 * Counts with Count(*). For example ("ORDERS", "STATUS = 'OPEN'") runs "Select Count(*) AS
	 * RETURNVAL from ORDERS where STATUS = 'OPEN'".
	 */
	public static int dbCount(String dataSourceName,
	        String tableName) throws TransformException {
		return dbCount(dataSourceName, tableName, "");
	}

	public static int dbCount(String dataSourceName,
	        String tableName,
	        String condition) throws TransformException {
		String sql = getAggregateSQL(tableName, "*", condition, "Count");
		return executeSQLInt(dataSourceName, sql);
	}

	/**
	 * The narrowing cast drops the fraction and clamps values outside the int range, so 3.0E10
	 * becomes Integer.MAX_VALUE.
	 */
	private static int executeSQLInt(String dataSourceName, String sql) throws TransformException {
		return (int) executeSQLDouble(dataSourceName, sql);
	}

	/**
	 * Runs the query on a fresh instance whose statement scrollability follows configuration,
	 * reads one double and always disposes the instance. Disposing closes the statement, then
	 * commits and releases the connection. A query that returns no row raises SRT560, and SQL
	 * errors raise SRT561. An SQL NULL aggregate, such as Sum over no matching rows, reads as 0.0
	 * under JDBC getDouble.
	 */
	private static double executeSQLDouble(String dataSourceName, String sql) throws TransformException {
		DatabaseFunctions dbFunction = new DatabaseFunctions();
        try {
            Statement stmt = dbFunction.createStatement(dataSourceName);
            ResultSet rs = stmt.executeQuery(sql);
            // An aggregate query yields one row; getting none is reported as an error rather than
            // read as zero.
            if (!rs.next()) {
                 throw TransformException.createFormatted(
                         "SRT560", sql);
            }
            double aDouble = rs.getDouble(1);
            rs.close();
            return aDouble;
        }
        catch (SQLException e) {
            TransformException te =
                TransformException.createFormatted( "SRT561", sql );
            te.setDetail(e);
            throw te;
        }
        finally {
        	dbFunction.dispose();
        }
	}

	/**
	 * Joins the parts verbatim, so each argument must already be a usable SQL fragment. For
	 * ("ORDERS", "AMOUNT", "AMOUNT > 0", "Max") it returns "Select Max(AMOUNT) AS RETURNVAL from
	 * ORDERS where AMOUNT > 0". A null or empty condition leaves out the where clause.
	 */
	public static String getAggregateSQL(String tableName,
	        String fieldName,
	        String condition, String functionName) {
		
		String sql = "Select " + functionName + "(" + fieldName + ") AS RETURNVAL from " + tableName; //$NON-NLS-1$ //$NON-NLS-2$

		if(condition != null && condition.length() > 0) {
			sql = sql + " where " + condition; //$NON-NLS-1$
		}
		return sql;
    }
}
