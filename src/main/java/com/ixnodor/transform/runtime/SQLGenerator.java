/*
 * Contract for producing SQL statement text from a DatabaseMetaInfo, a table name and a schema
 * name, one method per statement kind. Some variants also take a primary-key flag or a list of
 * column names.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;

public interface SQLGenerator
{

	public abstract String generateInsertStatement( DatabaseMetaInfo metaInfo, String tableName, String schemaName );

	public abstract String generateSelectStatement( DatabaseMetaInfo metaInfo, String tableName, String schemaName, boolean selectOnlyPK );

	public abstract String generateSelectStatement( DatabaseMetaInfo metaInfo, String tableName, String schemaName,
			boolean selectOnlyPK, StringList columnNames );

	public abstract String generateDeleteStatement( DatabaseMetaInfo metaInfo, String tableName, String schemaName );

	public abstract String generateUpdateStatement( DatabaseMetaInfo metaInfo, String tableName, String schemaName,
			StringList columnNames );

	public abstract String generateSelectCountStatement( DatabaseMetaInfo metaInfo, String tableName, String schemaName );

}
