/*
 * Holds a query's name, optional schema, table and database meta info, and supplies defaults: no
 * parameters, an empty nested-table alias map and no post-fields text. Subclasses provide the SQL,
 * count SQL, ranged SQL and parameter translation. The overloads that take qualified table names,
 * nested table names or columns ignore those arguments and delegate to the plain abstract forms.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;

import java.sql.DatabaseMetaData;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractQueryDef implements QueryDef {

	protected final String name, tableName, schemaName;

	protected final DatabaseMetaInfo databaseMetaInfo;

	public AbstractQueryDef(String name, String tableName, DatabaseMetaInfo databaseMetaInfo) {
		// With this constructor the schema name is null.
		this(name, null, tableName, databaseMetaInfo); 
	}
	
	public AbstractQueryDef(String name, String schemaName, String tableName, DatabaseMetaInfo databaseMetaInfo) {
		this.name = name;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.databaseMetaInfo = databaseMetaInfo;
	}

	public String getTableName() {
		return tableName;
	}
	
	public String getSchemaName() {
		return schemaName;
	}

	public DatabaseMetaInfo getDatabaseMetaInfo() {
		return databaseMetaInfo;
	}

	
	public String getName() {
		return name;
	}

	public int getParameterCount() {
		return 0;
	}
	
	public String[] getParameters() {
		return new String[0];
	}

	public String[] getParameterTypes() {
		return new String[0];
	}

	/**
	 * Returns a new empty map on each call, so callers can fill it without affecting later calls.
	 */
	Map<String, String> getNestedTablesAliasNames() {
		return new HashMap<String, String>();
	}
	
	protected String getPostFieldsText() {
		return null;
	}
	
	public abstract Object[] translateParams(Map params) throws TransformException;

	public abstract Object[] translateParams(Object[] params) throws TransformException;

	public abstract String getSQL();
	
	/**
	 * The qualified name, nested-table names and columns are ignored here.
	 */
	public String getSQL(String qualifiedTableName,
			Map<String, String> nestedTableQualifiedNames, StringList columns) {
		return getSQL();
	}

	public abstract String getCountSQL();

	public String getCountSQL(String qualifiedTableName,
			Map<String, String> nestedTableQualifiedNames) {
		return getCountSQL();
	}

	public abstract String getSQLRange(int start, int count, DBDialect dialect, DatabaseMetaData dbmd) throws TransformException;

	/**
	 * The extra naming and column arguments are dropped; only start, count, dialect and metadata
	 * reach the abstract form.
	 */
	public String getSQLRange(int start, int count, DBDialect dialect,
			DatabaseMetaData dbmd, String qualifiedTableName,
			Map<String, String> nestedTableQualifiedNames, StringList columns)
			throws TransformException {
		return getSQLRange(start, count, dialect, dbmd);
	}
}
