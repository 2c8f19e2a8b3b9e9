/*
 * Defines a fixed set of SQL column types as enum-like constants, each pairing a java.sql.Types
 * code with its name and recording whether a length and a decimal scale apply, with default values
 * for both. Enumeration and lookup by name or by code go through one shared EnumClassObjectInfo
 * built for SQLType.class. All constructors are private, so code outside this class cannot add
 * types. Callers read the flags first and use the defaults only where a flag is true.
 */
package com.ixnodor.transform.util.sql;

import com.ixnodor.transform.util.EnumObject;
import com.ixnodor.transform.util.Type;

import java.sql.Types;

public class SQLType extends Type
{
	/**
	 * True when a column of this type takes a length. getDefaultLength supplies a value when none
	 * is given.
	 */
	boolean lengthApplies;
	/**
	 * True when the type also takes a decimal scale. Only NUMERIC and DECIMAL set it, each with a
	 * default scale of 20.
	 */
	boolean decimalLengthApplies;
	int defaultLength;
	/**
	 * Default scale. It stays 0 for every type built through the four- or five-argument
	 * constructors.
	 */
	private int defaultDecimal;

	/**
	 * Used for types that have a default length but no default scale. It delegates with
	 * defaultDecimal 0.
	 */
	private SQLType(int sqlType, String typeStr, 
		boolean lengthApplies, boolean decimalLengthApplies,
		int defaultLength)
	{
		this(sqlType, typeStr, 
			lengthApplies, decimalLengthApplies,
			defaultLength, 0);
	}

	private SQLType(int sqlType, String typeStr, 
		boolean lengthApplies, boolean decimalLengthApplies,
		int defaultLength, int defaultDecimal)
	{
		// The java.sql.Types code goes to the Type base as its second argument, and getSQLType
		// reads it back through getOrdinal().
		super(typeStr, sqlType);
		this.lengthApplies = lengthApplies;
		this.decimalLengthApplies = decimalLengthApplies;
		this.defaultLength = defaultLength;
		this.defaultDecimal = defaultDecimal;
	}

	/**
	 * Used for types with neither default. For example, LONGVARCHAR and NVARCHAR are built through
	 * this constructor, so isLengthApplies() is true for them but getDefaultLength() returns 0.
	 */
	private SQLType(int sqlType, String typeStr,
			boolean lengthApplies, boolean decimalLengthApplies)
	{
		this(sqlType, typeStr, lengthApplies, decimalLengthApplies, 0, 0);
	}

	public int getSQLType()	{return getOrdinal();};
	@Override
	public String getName() {return super.getName();};
	public int getDefaultLength() {return defaultLength;};
	public int getDefaultDecimal() {return defaultDecimal;};
	public boolean isDecimalLengthApplies() {return decimalLengthApplies;};
	public boolean isLengthApplies() {return lengthApplies;};

	//Methods from EnumObject & Object
	private SQLType(String name) {super(name);}

	/**
	 * Each of these lookups delegates to objInfo and casts the result to SQLType.
	 */
	public static SQLType[] values() {return (SQLType[])objInfo.values();}
	public static String[] names() {return objInfo.names();}
	public static SQLType valueOf(String name)
	{
		return (SQLType)objInfo.valueOf(name);
	}
	public static SQLType valueOf(int ordinal)
	{
		return (SQLType)objInfo.valueOf(ordinal);
	}

	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {return objInfo;};
	/**
	 * This is declared above the constants, so static initialization creates it before any
	 * constant is constructed. Moving it below them would leave it null while they are built.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo =
		new EnumObject.EnumClassObjectInfo(SQLType.class);

	public static final String VARCHAR_STR = "VARCHAR";
	public static final String LONGVARCHAR_STR = "LONGVARCHAR";
	public static final String CHAR_STR = "CHAR";
	public static final String BINARY_STR = "BINARY";
	public static final String VARBINARY_STR = "VARBINARY";
	public static final String LONGVARBINARY_STR = "LONGVARBINARY";
	public static final String BIT_STR = "BIT";
	public static final String TINYINT_STR = "TINYINT";
	public static final String SMALLINT_STR = "SMALLINT";
	public static final String BIGINT_STR = "BIGINT";
	public static final String INTEGER_STR = "INTEGER";
	public static final String NUMERIC_STR = "NUMERIC";
	public static final String DOUBLE_STR = "DOUBLE";
	public static final String FLOAT_STR = "FLOAT";
	public static final String REAL_STR = "REAL";
	public static final String DECIMAL_STR = "DECIMAL";
	public static final String DATE_STR = "DATE";
	public static final String TIME_STR = "TIME";
	public static final String TIMESTAMP_STR = "TIMESTAMP";
	public static final String DISTINCT_STR = "DISTINCT";
	public static final String STRUCT_STR = "STRUCT";
	public static final String ARRAY_STR = "ARRAY";
	public static final String BLOB_STR = "BLOB";
	public static final String CLOB_STR = "CLOB";
	public static final String REF_STR = "REF";
	public static final String NVARCHAR_STR = "NVARCHAR";

	/**
	 * The default lengths below are fixed per type. For example, VARCHAR defaults to 255,
	 * VARBINARY to 3000, and BLOB and CLOB to 10000, while INTEGER has a length with default 10.
	 */
	public static final SQLType BIT = new SQLType(Types.BIT,		BIT_STR, false, false);
	public static final SQLType TINYINT = new SQLType(Types.TINYINT,	TINYINT_STR, false, false);
	public static final SQLType SMALLINT = new SQLType(Types.SMALLINT,	SMALLINT_STR, false, false);
	public static final SQLType INTEGER = new SQLType(Types.INTEGER,	INTEGER_STR, true, false, 10);
	public static final SQLType BIGINT = new SQLType(Types.BIGINT,		BIGINT_STR, true, false, 38);
	public static final SQLType REAL = new SQLType(Types.REAL,		REAL_STR, false, false);
	public static final SQLType FLOAT = new SQLType(Types.FLOAT,		FLOAT_STR, false, false, 0);
	public static final SQLType DOUBLE = new SQLType(Types.DOUBLE,		DOUBLE_STR, false, false, 0);
	/**
	 * NUMERIC and DECIMAL are the only types with both flags set. Each defaults to a length of 31
	 * with a scale of 20.
	 */
	public static final SQLType NUMERIC = new SQLType(Types.NUMERIC,	NUMERIC_STR, true, true, 31, 20);
	public static final SQLType DECIMAL = new SQLType(Types.DECIMAL,	DECIMAL_STR, true, true, 31, 20);
	public static final SQLType CHAR = new SQLType(Types.CHAR,		CHAR_STR, false, false, 0);
	public static final SQLType VARCHAR = new SQLType(Types.VARCHAR,	VARCHAR_STR, true, false, 255);
	public static final SQLType LONGVARCHAR = new SQLType(Types.LONGVARCHAR, LONGVARCHAR_STR, true, false);
	public static final SQLType BINARY = new SQLType(Types.BINARY,		BINARY_STR, true, false, 255);
	public static final SQLType VARBINARY = new SQLType(Types.VARBINARY,	VARBINARY_STR, true, false, 3000);
	public static final SQLType LONGVARBINARY = new SQLType(Types.LONGVARBINARY, LONGVARBINARY_STR, true, false, 10000);
	public static final SQLType DATE = new SQLType(Types.DATE,		DATE_STR, false, false, 0);
	public static final SQLType TIME = new SQLType(Types.TIME,		TIME_STR, false, false);
	public static final SQLType TIMESTAMP = new SQLType(Types.TIMESTAMP,	TIMESTAMP_STR, false, false);
	public static final SQLType DISTINCT = new SQLType(Types.DISTINCT,	DISTINCT_STR, true, false, 255);
	public static final SQLType STRUCT = new SQLType(Types.STRUCT,		STRUCT_STR, true, false, 255);
	public static final SQLType ARRAY = new SQLType(Types.ARRAY,		ARRAY_STR, true, false, 255);
	public static final SQLType BLOB = new SQLType(Types.BLOB,		BLOB_STR, true, false, 10000);
	public static final SQLType CLOB = new SQLType(Types.CLOB,		CLOB_STR, true, false, 10000);
	public static final SQLType REF = new SQLType(Types.REF,		REF_STR, true, false, 255);
	public static final SQLType NVARCHAR = new SQLType(Types.NVARCHAR,	NVARCHAR_STR, true, false);

}
