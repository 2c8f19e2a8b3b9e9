/*
 * Runs SQL queries and stored procedure calls against a named data source through
 * DatabaseFunctions and turns each result set into a DataObjectSection of generic records. The
 * static dbSecQuery variants do the work, each with a fresh DatabaseFunctions that is disposed in
 * a finally block. The instance dbcSecQuery variants add a cache, set by setCacheContext, that
 * maps a key built from the data source, the SQL and the parameters to a holder instance carrying
 * the section. Column types go through two static tables: SQL to designer type when reading
 * columns, and designer to SQL type when registering stored procedure output parameters. Blob,
 * Clob and numeric boolean values are converted along the way.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.CaselessDataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectCollectionImpl;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;
import com.ixnodor.transform.runtime.FieldValueException;
import com.ixnodor.transform.runtime.ICacheble;
import com.ixnodor.transform.runtime.IDisposableCache;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.Variant;
import com.ixnodor.transform.runtime.VariantHolderInOut;
import com.ixnodor.transform.runtime.VariantHolderOut;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBSecQueryFunction implements ICacheble,DesignerTypes
{
  /**
   * Cache supplied by the host; while it is null, every dbcSecQuery call runs its query and
   * nothing is stored.
   */
  private IDisposableCache cache;
  /**
   * Last section this instance produced; in a cached holder instance it is the cached result.
   */
  private DataObjectSection dataObjectCollection;

  public void setCacheContext( IDisposableCache cache )
  {
    this.cache = cache;
  }

  public void dispose()
  {

  }

  /**
   * Picks the arguments named by paramTransformIndexes, in that order, and converts each one for
   * JDBC. For example, params {a, b, c} with indexes {2, 0} give {c', a'}. The result is as long
   * as the index array, so parameters that are not indexed are dropped.
   */
  private static Object[] translateParams( Object []params,
                                           int []paramTransformIndexes )
      throws TransformException
  {
    // A null params array becomes empty, which then works only with an empty index array; any
    // index throws ArrayIndexOutOfBoundsException.
    if( params == null )
      params = new Object[ 0 ]; // avoid NPE

    int paramCount = paramTransformIndexes.length;
    Object[] transformedParams = new Object[ paramTransformIndexes.length ];

    for( int i = 0; i < paramTransformIndexes.length; i++ )
    {
      Object paramValue = params[ paramTransformIndexes[ i ] ];
      paramValue = toSQLParam( paramValue );
      transformedParams[ i ] = paramValue;
    }
    return transformedParams;
  }

  private static Object toSQLParam( Object paramValue )
  {
    if( paramValue instanceof Character )
    {
      // JDBC/ODBC does not have notion of Character
      //  so, convert to a string.
      paramValue = paramValue.toString();
    }
    // Any java.util.Date, including subclasses such as java.sql.Timestamp, is rewrapped as a
    // java.sql.Timestamp, Time or Date with the same millisecond value, by the parts it holds.
    if( paramValue instanceof java.util.Date )
    {
      java.util.Date date = ( java.util.Date ) paramValue;
      paramValue = DatabaseFunctions.designerToSQLType( date );
    }
    return paramValue;
  }

  public DataObjectSection dbcSecQuery( String dataSource, String sql ) throws TransformException
  {
    return dbcSecQuery( dataSource, null, sql );
  }

  public DataObjectSection dbcSecQuery( String dataSource, com.ixnodor.transform.runtime.cache.Map properties, String sql ) throws TransformException
  {
    // The key is a plain concatenation: data source "ds" and SQL "select 1" give
    // "dbSecQuery$dsselect 1". The properties are not part of the key, so the same query with
    // other properties hits the same entry.
    String cacheKey = "dbSecQuery$" + dataSource + sql;
    DBSecQueryFunction cachedData = getFromCache( cacheKey );
    if( cachedData != null )
    {
      return cachedData.dataObjectCollection;
    }

    // The field must be set before putInCache, which stores it in an instance of its own.
    dataObjectCollection = dbSecQuery( dataSource, properties, sql );
    putInCache( cacheKey );
    return dataObjectCollection;
  }

  public DataObjectSection dbcSecQuery( String dataSource, String sql, Object[] params, int []paramTransformIndexes ) throws TransformException
  {
    return dbcSecQuery( dataSource, null, sql, params, paramTransformIndexes );
  }

  public DataObjectSection dbcSecQuery( String dataSource, com.ixnodor.transform.runtime.cache.Map properties, String sql, Object[] params, int []paramTransformIndexes ) throws TransformException
  {
    // Appends each raw parameter and a comma, so params {5, "x"} add "5,x,"; the index array and
    // the properties are left out of the key.
    StringBuilder cacheKey = new StringBuilder( "dbSecQuery$" + dataSource + sql );
    for( Object param : params )
    {
      cacheKey.append( param ).append( "," );
    }
    DBSecQueryFunction cachedData = getFromCache( cacheKey.toString() );
    if( cachedData != null )
    {
      return cachedData.dataObjectCollection;
    }

    dataObjectCollection = dbSecQuery( dataSource, properties, sql, params, paramTransformIndexes );
    putInCache( cacheKey.toString() );
    return dataObjectCollection;
  }

  public static DataObjectSection dbSecQuery( String dataSource, String sql, Object[] params, int []paramTransformIndexes ) throws TransformException
  {
    return dbSecQuery( dataSource, null, sql, params, paramTransformIndexes );
  }

  public static DataObjectSection dbSecQuery( String dataSource, com.ixnodor.transform.runtime.cache.Map properties, String sql, Object[] params, int []paramTransformIndexes ) throws TransformException
  {
    // Each call gets its own DatabaseFunctions, disposed in the finally block after the result set
    // has been read into memory.
    DatabaseFunctions dbFunction = new DatabaseFunctions();      
    params = translateParams( params, paramTransformIndexes );
    try
    {
      PreparedStatement stmt = dbFunction.createPreparedStatement( dataSource, sql, false, properties );
      for( int i = 0; i < params.length; i++ )
      {
        // Parameters are bound by position from 1, one placeholder per translated parameter.
        stmt.setObject( i + 1, params[ i ] );
      }
      ResultSet rs = stmt.executeQuery();
      return resultSet2Collection( rs );
    }
    catch( SQLException e )
    {
      // An SQL error becomes the formatted SRT554 error carrying the SQL text, with the
      // SQLException kept as its detail.
      TransformException te = TransformException.createFormatted( "SRT554", sql );
      te.setDetail( e );
      throw te;
    }
    finally
    {
      dbFunction.dispose();
    }
  }

  private static void closeStatement( PreparedStatement stmt ) throws SQLException
  {
    stmt.close();
  }

  public static DataObjectSection dbSecQuery( String dataSource, String sql ) throws TransformException
  {
    return dbSecQuery( dataSource, null, sql );
  }

  public static DataObjectSection dbSecQuery( String dataSource, com.ixnodor.transform.runtime.cache.Map properties, String sql ) throws TransformException
  {
    DatabaseFunctions dbFunction = new DatabaseFunctions();
    try
    {
      Statement stmt = dbFunction.createStatement( dataSource, false, properties );
      // Runs the SQL text as given, with no parameter binding.
      ResultSet rs = stmt.executeQuery( sql );
      return resultSet2Collection( rs );
    }
    catch( SQLException e )
    {
      TransformException te = TransformException.createFormatted( "SRT554", sql );
      te.setDetail( e );
      throw te;
    }
    finally
    {
      dbFunction.dispose();
    }
  }

  public static DataObjectSection dbSecQuery( String dataSource, String sql, Object[] params ) throws TransformException
  {
    return dbSecQuery( dataSource, sql, null, params );
  }

  public static DataObjectSection dbSecQuery( String dataSource, String sql, com.ixnodor.transform.runtime.cache.Map properties, Object[] params ) throws TransformException
  {
    DatabaseFunctions dbFunction = new DatabaseFunctions();
    try
    {
      PreparedStatement stmt = dbFunction.createPreparedStatement( dataSource, sql ,false, properties);
      // Unlike the indexed variant, binding is left to DatabaseFunctions.populateStatement with
      // params as passed, without translateParams.
      DatabaseFunctions.populateStatement( stmt, params );
      ResultSet rs = stmt.executeQuery();
      return resultSet2Collection( rs );
    }
    catch( SQLException e )
    {
      TransformException te = TransformException.createFormatted( "SRT554", sql );
      te.setDetail( e );
      throw te;
    }
    finally
    {
        dbFunction.dispose();
    }
  }

  /**
   * Calls a stored procedure whose out and in/out arguments are Variant holders. After execution
   * the holders carry the returned values, so callers read the results from the objects they
   * passed in.
   */
  public static void dbExecStoredProc( String dataSource, String sql, Object[] params ) throws TransformException
  {
    DatabaseFunctions dbFunction = new DatabaseFunctions();
    CallableStatement callableStatement;
    try {
      // Plain values are wrapped with Parsing.toVariant so that every list position matches a
      // statement parameter index; only the caller's own holder objects are written back.
      List allParams = prepareVariantParams( params );
      callableStatement = dbFunction.createCallableStatement( dataSource, sql, false);
      fillCallableStatement( callableStatement, allParams );
      callableStatement.execute();
      extractOutputVariant( callableStatement, allParams );
    } catch( SQLException e ) {
      TransformException te = TransformException.createFormatted( "SRT554", sql );
      te.setDetail( e );
      throw te;
    } finally {
      dbFunction.dispose();
    }
  }

  private static void extractOutputVariant( CallableStatement callableStatement, List allParams ) throws SQLException, FieldValueException
  {
    for( int i = 0; i < allParams.size(); i++ )
    {
      Variant param = ( Variant ) allParams.get( i );
      // Only holder types are read back; position i in the list is parameter i + 1 in the
      // statement, the same numbering that fillCallableStatement uses.
      boolean output = param instanceof VariantHolderOut || param instanceof VariantHolderInOut;
      if( output )
      {
        Object value = callableStatement.getObject( i + 1 );
        // An output parameter that arrives as a ResultSet is read into a section, which also
        // closes the ResultSet.
        if( value instanceof ResultSet )
        {
          ResultSet resultSet = ( ResultSet ) value;
          DataObjectSection dataObjectSection = resultSet2Collection( resultSet );
          param.setValue( dataObjectSection );
        }
        else {
          param.setValue( sqlObjectToRuntimeObject( value, param.getType() ) );
        }
      }
    }
  }
  
  private static void fillCallableStatement( CallableStatement callableStatement, List allParams ) throws SQLException
  {
    for( int i = 0; i < allParams.size(); i++ )
    {
      Variant param = ( Variant ) allParams.get( i );
      // Out holders are only registered, while in/out holders are registered and also given their
      // current value; the type comes from getSQLType and is VARCHAR when unmapped.
      if( param instanceof VariantHolderOut ) {
        callableStatement.registerOutParameter( i + 1, getSQLType( param.getType() ) );
      } else if( param instanceof VariantHolderInOut ) {
        callableStatement.registerOutParameter( i + 1, getSQLType( param.getType() ) );
        Object sqlParam = DatabaseFunctions.designerToSQLType( param.getValue() );
        callableStatement.setObject( i + 1, sqlParam );
      } else {
        // as a normal parameter
        Object sqlParam = DatabaseFunctions.designerToSQLType( param.getValue() );
        callableStatement.setObject( i + 1, sqlParam );
      }
    }
  }

  // Wrap the parameters in a variant to simplify further processing
  private static List prepareVariantParams( Object []params )
  {
    List allParams = new ArrayList();
    for( Object param : params )
    {
      if( param instanceof Variant ) {
        allParams.add( param );
      } else {
        allParams.add( Parsing.toVariant( param ) );
      }
    }
    return allParams;
  }

  /**
   * Builds one field descriptor per column from the metadata, then one record per row; the result
   * set is closed in the finally block whether or not reading fails.
   */
  private static DataObjectSection resultSet2Collection( ResultSet rs ) throws SQLException
  {
    try
    {
      DataObjectSection dataObjectCollection = new DataObjectCollectionImpl();

      ResultSetMetaData resultSetMetaData = rs.getMetaData();
      int columnCount = resultSetMetaData.getColumnCount();
      FieldMetaInfo[] fieldInfos = new FieldMetaInfo[ columnCount ];
      for( int i = 1; i <= columnCount; i++ )
      {
        String name = resultSetMetaData.getColumnName( i );
        int sqlType = resultSetMetaData.getColumnType( i );
        DesignerType type = getDesignerType( sqlType );
        // A column type with no entry in sql2DesignerTypeMap is declared as a string, and its
        // value is stored as the driver returned it unless it is a Clob.
        if( type == null )
        {
          log.debug( "Missing type mapping for SQLType = " + sqlType );
          type = STRING_TYPE;
        }
        fieldInfos[ i - 1 ] = new FieldMetaInfoImpl( name, type, true, false );
      }

      // One metadata object is shared by every row of this result.
      DataObjectMetaInfo dataObjectMetaInfo = new CaselessDataObjectMetaInfo( "QueryInfo", fieldInfos );

      while( rs.next() )
      {
        SimpleGenericDataObject dataObject = new SimpleGenericDataObject( null, dataObjectMetaInfo );
        for( int i = 1; i <= columnCount; i++ )
        {
          try
          {
            Object columnValue = rs.getObject( i );
            FieldMetaInfo info = fieldInfos[ i - 1 ];
            columnValue = sqlObjectToRuntimeObject( columnValue, info.getDesignerType() );
            // setField may reject a value; both field exceptions are swallowed, so the row is kept
            // without that value.
            dataObject.setField( i - 1, columnValue );
          }
          catch( FieldNotFoundException e )
          {
            //### Must not happen.
          }
          catch( FieldTypeMismatchException e )
          {
            //### There could be some types  that are not handled. Ignore them.
          }
        }
        dataObjectCollection.addElement( dataObject );
      }
      return dataObjectCollection;
    }
    finally
    {
      rs.close();
    }
  }

  private static Object sqlObjectToRuntimeObject( Object columnValue, DesignerType type ) throws SQLException
  {
    // Blob and Clob values are read whole into a byte array and a String, starting at position 1
    // as JDBC counts, with the length cast to int.
    if( type == BINARY_TYPE && columnValue instanceof Blob )
    {
      Blob blob = ( Blob ) columnValue;
      long length = blob.length();
      // ### This call can fail if the length is more then can be represented in an int
      columnValue = blob.getBytes( 1, ( int ) length );
    }
    if( type == STRING_TYPE && columnValue instanceof Clob )
    {
      Clob clob = ( Clob ) columnValue;
      long length = clob.length();
      // ### This call can fail if the length is more then can be represented in an int
      columnValue = clob.getSubString( 1, ( int ) length );
    }
    // A boolean column that comes back as a number becomes TRUE only when intValue() is 1. For
    // example, 0 and 2 give FALSE, while 1.5 truncates to 1 and gives TRUE.
    if( type == BOOLEAN_TYPE && columnValue instanceof Number )
    {
      Number number = ( Number ) columnValue;
      columnValue = ( number.intValue() == 1 ) ? Boolean.TRUE : Boolean.FALSE;
    }

    return columnValue;
  }

  private DBSecQueryFunction getFromCache( String cacheKey )
  {
    // The cache stores holder instances, so a hit is a DBSecQueryFunction whose section is the
    // cached result.
    if( cache != null )
      return ( DBSecQueryFunction ) cache.get( cacheKey );
    return null;
  }

  private void putInCache( String cacheKey )
  {
    if( cache != null )
    {
      // Each key gets an instance of its own, holding this query's section.
      DBSecQueryFunction cachedData = new DBSecQueryFunction();
      cachedData.dataObjectCollection = dataObjectCollection;
      cache.add( cacheKey, cachedData );
    }
  }

  private static int getSQLType( DesignerType type )
  {
    // Used for stored procedure out parameters; a designer type with no entry registers as
    // VARCHAR.
    Integer integer = ( Integer ) designer2SqlTypeMap.get( type );
    if( integer != null ) {
      return integer.intValue();
    } else {
      return Types.VARCHAR;
    }
  }

  /**
   * Designer to SQL type, used only when registering output parameters.
   */
  public static final Map designer2SqlTypeMap = new HashMap();
  /**
   * SQL type registered for SECTION_TYPE output parameters, whose values extractOutputVariant
   * turns into sections when they arrive as result sets.
   */
  public final static int ORACLE_CURSOR_TYPE = -10;

  static
  {
    designer2SqlTypeMap.put( INT_TYPE, Types.INTEGER );
    designer2SqlTypeMap.put( FLOAT_TYPE, Types.FLOAT );
    // The two tables are not inverses: DOUBLE_TYPE registers as NUMERIC, while DOUBLE, DECIMAL and
    // NUMERIC columns all read back as DOUBLE_TYPE.
    designer2SqlTypeMap.put( DOUBLE_TYPE, Types.NUMERIC );
    designer2SqlTypeMap.put( LONG_TYPE, Types.BIGINT );
    designer2SqlTypeMap.put( CHAR_TYPE, Types.CHAR );
    designer2SqlTypeMap.put( DATE_ONLY_TYPE, Types.DATE );
    designer2SqlTypeMap.put( TIME_ONLY_TYPE, Types.TIME );
    designer2SqlTypeMap.put( DATE_TIME_TYPE, Types.TIMESTAMP );
    designer2SqlTypeMap.put( STRING_TYPE, Types.VARCHAR );
    designer2SqlTypeMap.put( BOOLEAN_TYPE, Types.BOOLEAN );
    designer2SqlTypeMap.put( BINARY_TYPE, Types.VARBINARY );
    designer2SqlTypeMap.put( SECTION_TYPE, ORACLE_CURSOR_TYPE ); //*** Oracle specific code for Cursor. Should not be here
  }

  /**
   * SQL to designer type, used for result set columns. Several SQL types collapse into one
   * designer type: SMALLINT and TINYINT into INT_TYPE, and CLOB and LONGVARCHAR into STRING_TYPE.
   */
  public static final Map sql2DesignerTypeMap;

  static
  {
    sql2DesignerTypeMap = new HashMap();
    sql2DesignerTypeMap.put( Types.INTEGER, INT_TYPE );
    sql2DesignerTypeMap.put( Types.SMALLINT, INT_TYPE );
    sql2DesignerTypeMap.put( Types.TINYINT, INT_TYPE );
    sql2DesignerTypeMap.put( Types.FLOAT, FLOAT_TYPE );
    sql2DesignerTypeMap.put( Types.DOUBLE, DOUBLE_TYPE );
    sql2DesignerTypeMap.put( Types.DECIMAL, DOUBLE_TYPE );
    sql2DesignerTypeMap.put( Types.NUMERIC, DOUBLE_TYPE );
    sql2DesignerTypeMap.put( Types.BIGINT, LONG_TYPE );
    sql2DesignerTypeMap.put( Types.CHAR, CHAR_TYPE );
    sql2DesignerTypeMap.put( Types.DATE, DATE_ONLY_TYPE );
    sql2DesignerTypeMap.put( Types.TIME, TIME_ONLY_TYPE );
    sql2DesignerTypeMap.put( Types.TIMESTAMP, DATE_TIME_TYPE );
    sql2DesignerTypeMap.put( Types.VARCHAR, STRING_TYPE );
    sql2DesignerTypeMap.put( Types.CLOB, STRING_TYPE );
    sql2DesignerTypeMap.put( Types.LONGVARCHAR, STRING_TYPE );
    sql2DesignerTypeMap.put( Types.BIT, BOOLEAN_TYPE );
    sql2DesignerTypeMap.put( Types.BOOLEAN, BOOLEAN_TYPE );
    sql2DesignerTypeMap.put( Types.VARBINARY, BINARY_TYPE );
    sql2DesignerTypeMap.put( Types.LONGVARBINARY, BINARY_TYPE );
    sql2DesignerTypeMap.put( Types.BLOB, BINARY_TYPE );
  }
  
  private static DesignerType getDesignerType( int sqlType )
  {
    // Returns null for an unmapped type, which resultSet2Collection turns into STRING_TYPE.
    return ( DesignerType ) sql2DesignerTypeMap.get( sqlType );
  }

  void createMetaInfo()
  {
    new DataObjectMetaInfoImpl( "", new FieldMetaInfo[]{new FieldMetaInfoImpl( "a", DesignerType.DESIGNER_STRING_TYPE )} );
  }
}
