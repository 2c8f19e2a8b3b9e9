/*
 * Immutable value whose public final fields are set only by the constructor; toString gives
 * dataSource:table.column. TableKeyGenerator keys its counters by table and column alone, leaving
 * dataSource out.
 */
package com.ixnodor.transform.runtime.keygen;

import java.io.Serializable;

/**
 * Names the key to generate: the table and column it is for and the data source holding them.
 * It travels to remote persistence managers, so it is serializable.
 */
public class KeyGeneratorInfo implements Serializable {
	public final String tableName;
	public final String columnName;
	public final String dataSource;

	public KeyGeneratorInfo(String tableName, String columnName, String dataSource) {
		this.tableName = tableName;
		this.columnName = columnName;
		this.dataSource = dataSource;
	}

	public String toString() {
		return dataSource + ":" + tableName + "." + columnName;
	}
}
