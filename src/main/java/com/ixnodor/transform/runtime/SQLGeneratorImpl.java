/*
 * Implements SQLGenerator by handing each call to the matching generate method of the given
 * DatabaseMetaInfo, which builds the text; nothing is built or cached here.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;

public class SQLGeneratorImpl implements SQLGenerator  {

	@Override
	public String generateInsertStatement(DatabaseMetaInfo metaInfo, String tableName, String schemaName) {
		// The interface takes table before schema but DatabaseMetaInfo takes schema before table,
		// so every method here swaps the two. Keep that order when adding methods.
		return metaInfo.generateInsertStatement( schemaName, tableName );
	}

	@Override
	public String generateSelectStatement(DatabaseMetaInfo metaInfo, String tableName, String schemaName, boolean selectOnlyPK) {
		return metaInfo.generateSelectStatement( schemaName, tableName, selectOnlyPK );
	}

	@Override
	public String generateSelectStatement(DatabaseMetaInfo metaInfo, String tableName, String schemaName, boolean selectOnlyPK, StringList columnNames) {
		return metaInfo.generateSelectStatement( schemaName, tableName, selectOnlyPK, columnNames);
	}

	@Override
	public String generateDeleteStatement(DatabaseMetaInfo metaInfo, String tableName, String schemaName) {
		return metaInfo.generateDeleteStatement( schemaName, tableName );
	}

	@Override
	public String generateUpdateStatement(DatabaseMetaInfo metaInfo, String tableName, String schemaName, StringList columnNames) {
		return metaInfo.generateUpdateStatement( schemaName, tableName, columnNames );
	}
	
	
	@Override
	public String generateSelectCountStatement(DatabaseMetaInfo metaInfo, String tableName, String schemaName) {
		return metaInfo.generateSelectCountStatement( schemaName, tableName );
	}
    
}
