/*
 * Defines the fixed set of database dialects as named constants on an EnumObject base, with lookup
 * by name or ordinal and listing through an EnumClassObjectInfo shared by the class.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.util.EnumObject;

public class DBDialect extends EnumObject {
	
	
	private DBDialect(String name, int ordinal) {
		super(name, ordinal);
	}

	private DBDialect(String name) {
		super(name);
	}

	public static DBDialect[] values() {		
		return ((DBDialect[]) objInfo.values());
	}
	
	public static String[] names() {
		return objInfo.names();
	}

	public static DBDialect valueOf(String name) {
		return (DBDialect) objInfo.valueOf(name);
	}

	public static DBDialect valueOf(int ordinal) {
		return (DBDialect) objInfo.valueOf(ordinal);
	}

	protected EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	/**
	 * Declared above the constants, so Java's textual static initialization order assigns it
	 * before any constant is constructed.
	 */
	private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(DBDialect.class);
	
	public static final DBDialect HSQL = new DBDialect("hsql");
	public static final DBDialect ORACLE = new DBDialect("oracle");
	public static final DBDialect DB2 = new DBDialect("db2");
	public static final DBDialect MYSQL = new DBDialect("mysql");
	public static final DBDialect MSSQL = new DBDialect("mssql");
	public static final DBDialect POSTGRES = new DBDialect("postgres");
	public static final DBDialect SAPHANA = new DBDialect("saphana");
}
