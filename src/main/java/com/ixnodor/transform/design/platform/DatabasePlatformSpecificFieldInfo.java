/*
 * Holds the database column settings for one designer field: SQL type, maximum and decimal
 * lengths, key flags, nullability and the foreign-key target. createDBFieldInfo and createDefault
 * build an instance from a DataField by mapping its designer type to an SQL type, deriving a
 * column name and filling in default lengths from SQLTypes. State moves to and from a string-keyed
 * property map through getProperties and setProperties. Both call the base class first, so the
 * shared name and type keys travel with the column settings. diff compares two instances setting
 * by setting and reports each difference to a DiffMessageListener under a "Database - " caption.
 */
package com.ixnodor.transform.design.platform;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationHelper;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.persistence.SQLTypes;
import com.ixnodor.transform.util.sql.SQLType;

import java.util.Map;

public class DatabasePlatformSpecificFieldInfo extends PlatformSpecificInfo {
    /**
     * Platform name passed to the base constructor. The table info class uses the same value.
     */
    public static final String DATABASE_PLATFORM_NAME = "Database";
    /**
     * Property-map keys. SQL_TYPE holds the numeric code of the SQL type, and REQUIRED holds the
     * inverse of nullable.
     */
    public static final String SQL_TYPE= "sqltype";

    public static final String MAX_LENGTH = "length";
    public static final String MAX_DECIMAL_LENGTH = "decimallength";
    public static final String PRIMARY_KEY = "primarykey";
    public static final String REQUIRED = "required";
    public static final String FOREIGN_KEY= "foreignkey";
    public static final String FOREIGN_KEY_TABLE = "referencedtable";
    public static final String FOREIGN_KEY_COLUMN = "referencedcolumn";
    public static final String AUTO_GENERATE = "autogenerate";
    /**
     * Prefix that getDBName puts before a name whose first character cannot start a Java
     * identifier.
     */
    public static final String stdDBPrefix = "F_";
    /**
     * Captions are appended to "Database - " to label the messages that diff sends.
     */
    public static final String CAPTION_COLUMN_NAME = "Column Name";
    public static final String CAPTION_SQL_TYPE = "SQL Type";
    public static final String CAPTION_MAX_LENGTH = "Database Platform Length";
    public static final String CAPTION_MAX_DECIMAL_LENGTH = "Decimal Length";
    public static final String CAPTION_PRIMARY_KEY = "Primary Key";
    public static final String CAPTION_NOT_NULL = "Not Null";
    public static final String CAPTION_FOREIGN_KEY = "Foreign Key";
    public static final String CAPTION_FOREIGN_KEY_TABLE = "Foreign Key Table";
    public static final String CAPTION_FOREIGN_KEY_COLUMN = "Foreign Key Column";
    public static final String CAPTION_AUTO_GENERATE = "Auto Generate";

    /**
     * On a fresh instance the flags are false, the strings and sqlType are null, and both lengths
     * are 0. createDefault treats a length of 0 as not set.
     */
    boolean primaryKey;
    boolean autoGenerate;
    boolean foreignKey;
    boolean nullable;
    String foreignKeyColumn;
    String foreignKeyTable;
    SQLType sqlType;
    int length;
    int decimalLength;
    private static final long serialVersionUID = 4582983798964634118L; 
	/**
	 * Constructor for DatabasePlatformSpecificFieldInfo.
	 */
	public DatabasePlatformSpecificFieldInfo()
	{
		super(DATABASE_PLATFORM_NAME);
	}

	/**
	 * Returns the maximumLength.
	 * @return int
	 */
	public int getMaximumLength()
	{
		return length;
	}

	/**
	 * Returns the decimal length
	 * @return int
	 */
	public int getDecimalLength()
	{
		return decimalLength;
	}
	public void setDecimalLength(int decimalLength)
	{
		this.decimalLength = decimalLength;
	}
	
	public void setMaximumLength(int length)
	{
		this.length = length;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(boolean foreignKey) {
		this.foreignKey = foreignKey;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}
	public boolean isNullable() {
		return nullable;
	}
	/**
	 * Sets whether auto generate is turned on.
	 * @param autoGenerate true to turn auto generate on
	 */
	public void setAutoGenerate(boolean autoGenerate) {
		this.autoGenerate = autoGenerate;
	}
	/**
	 * Returns the autoGenerate.
	 * @return boolean
	 */
	public boolean isAutoGenerate()
	{
		return autoGenerate;
	}

	public void setForeignKeyTable(String foreignKeyTable) {
		this.foreignKeyTable = foreignKeyTable;
	}

	public void setForeignKeyColumn(String foreignKeyColumn) {
		this.foreignKeyColumn = foreignKeyColumn;
	}
	public String getForeignKeyColumn() {
		return foreignKeyColumn;
	}
	public String getForeignKeyTable() {
		return foreignKeyTable;
	}

	public void setType(String type) {
		// Looks up the type by name and resets both lengths to that type's defaults, discarding
		// any earlier lengths. setSQLType below changes only the type.
		sqlType  = SQLTypes.getSQLType(type);
		length = SQLTypes.getDefaultLength(sqlType);
		decimalLength = SQLTypes.getDefaultDecimal(sqlType);
	}

	public void setSQLType(SQLType sqlType) {
		this.sqlType = sqlType;
	}

	public SQLType getSQLType() {
		return sqlType;
	}

	/**
	 * Factory that returns an instance already filled from the field by createDefault.
	 */
	public static DatabasePlatformSpecificFieldInfo createDBFieldInfo(DataField fld) {
		DatabasePlatformSpecificFieldInfo dbInfo = new DatabasePlatformSpecificFieldInfo();
		dbInfo.createDefault(fld);
		return dbInfo;
	}

	@Override
	public void createDefault(DataField fld) {
		// The column name comes from the field name through getDBName, and the column is nullable
		// exactly when the field is optional.
		SQLType sqlType = SQLTypes.designerToSQLType(fld.getType());
		setSQLType(sqlType);
		setPlatformSpecificName(getDBColumnName(fld.getName()));
		setNullable(fld.isOptional());
		if(sqlType == SQLType.VARCHAR) {
			setMaximumLength(fld.getMaximumLength());
			// A field maximum of -1 gets a VARCHAR length of 100.
			if(length == -1) {
				length = 100;
			}
		}

		// On a fresh instance the length is still 0 for every type except VARCHAR, so those types
		// always take the SQLTypes default here. A VARCHAR field whose own maximum is 0 also takes
		// the default.
		if(getMaximumLength() == 0) {
			setMaximumLength(SQLTypes.getDefaultLength(sqlType));
		}
		if(getDecimalLength() == 0) {
			setDecimalLength(SQLTypes.getDefaultDecimal(sqlType));
		}
	}

	public static String getDBColumnName(String name) {
		return getDBName(name);
	}
	/**
	 * Turns a name into a valid identifier: a prefix is added if the first character
	 * cannot start an identifier and invalid characters are replaced by '_'.
	 */
	public static String getDBName(String name) {
		// A name that is already a valid identifier is returned unchanged.
		if (!ValidationHelper.isJavaIdentifier(name)) {
			StringBuffer out = new StringBuffer();
			// The prefix is added in front of the first character; the first character is still
			// copied below. Example: "#a b" becomes "F_" + "_" + "a" + "_", giving "F__a_".
			if (name.length() > 0 && !Character.isJavaIdentifierStart(name.charAt(0))) {
				out.append(stdDBPrefix);
			}
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (!Character.isJavaIdentifierPart(c)) {
					c = '_';
				}
				out.append(c);
			}
			return out.toString();
		}
		return name;
	}
	@Override
	public void setProperties(Map props) {
		super.setProperties(props);
		// Absent length keys read as 0. A non-numeric string makes getIntProperty throw.
		length = getIntProperty(props,MAX_LENGTH,0);
		decimalLength= getIntProperty(props,MAX_DECIMAL_LENGTH,0);
		// The SQL type is read back from the numeric code that getProperties writes. An absent key
		// gives code 0.
		sqlType = SQLType.valueOf(getIntProperty(props,SQL_TYPE,0));
		primaryKey = getBooleanProperty(props,PRIMARY_KEY,false);
		// REQUIRED is stored inverted, so an absent key makes the column nullable.
		nullable = !getBooleanProperty(props,REQUIRED,false);
		autoGenerate= getBooleanProperty(props,AUTO_GENERATE,false);
		foreignKey = getBooleanProperty(props, FOREIGN_KEY,false);
		// The table and column are read only when the flag is set. Otherwise they are cleared, so
		// values from an earlier load do not survive.
		if(foreignKey){
			foreignKeyTable = (String)props.get(FOREIGN_KEY_TABLE);
			foreignKeyColumn = (String)props.get(FOREIGN_KEY_COLUMN);
		} else {
			foreignKeyColumn = null;
			foreignKeyTable = null;
		}
	}

	@Override
	public void getProperties(Map props) {
		super.getProperties(props);
		// Lengths and the type code are stored as strings. getIntProperty parses them back.
		props.put(MAX_LENGTH,Integer.toString(length));
		props.put(MAX_DECIMAL_LENGTH,Integer.toString(decimalLength));
		props.put(SQL_TYPE,Integer.toString(sqlType.getSQLType()));
		// REQUIRED is always written. The other flags are written only when true, which matches
		// setProperties reading an absent flag as false.
		putBooleanProperty(props,REQUIRED,!nullable);
		if(primaryKey) {
			putBooleanProperty(props,PRIMARY_KEY,primaryKey);
		} 
		if(autoGenerate) {
			putBooleanProperty(props,AUTO_GENERATE,autoGenerate);
		}
		if(foreignKey){
			putBooleanProperty(props,FOREIGN_KEY,foreignKey);
			props.put(FOREIGN_KEY_TABLE, foreignKeyTable);
			props.put(FOREIGN_KEY_COLUMN, foreignKeyColumn);
		} 
	}

	@Override
	public void diff(PlatformSpecificInfo other,Object location1,Object location2, DiffMessageListener listener) {
		// other must be a DatabasePlatformSpecificFieldInfo, or the cast throws
		// ClassCastException.
		DatabasePlatformSpecificFieldInfo otherInfo = (DatabasePlatformSpecificFieldInfo) other;
		DiffHelper.diffString(getPlatformSpecificName(), otherInfo.getPlatformSpecificName(), location1, location2, "Database - "+CAPTION_COLUMN_NAME, listener,false);
		DiffHelper.diffString(SQLTypes.getSQLTypeName(getSQLType()),SQLTypes.getSQLTypeName(otherInfo.getSQLType()), location1, location2, "Database - "+CAPTION_SQL_TYPE, listener,false);
		DiffHelper.diffString(Integer.toString(getMaximumLength()),Integer.toString(otherInfo.getMaximumLength()), location1, location2, "Database - "+CAPTION_MAX_LENGTH, listener,false);
		DiffHelper.diffString(Integer.toString(getDecimalLength()),Integer.toString(otherInfo.getDecimalLength()), location1, location2, "Database - "+CAPTION_MAX_DECIMAL_LENGTH, listener,false);
		// Nullability is compared negated to match the "Not Null" caption.
		DiffHelper.diffBoolean(!isNullable(),!otherInfo.isNullable(), location1, location2, "Database - "+CAPTION_NOT_NULL, listener);
		DiffHelper.diffBoolean(isPrimaryKey(),otherInfo.isPrimaryKey(), location1, location2, "Database - "+CAPTION_PRIMARY_KEY, listener);
		DiffHelper.diffBoolean(isAutoGenerate(),otherInfo.isAutoGenerate(), location1, location2, "Database - "+CAPTION_AUTO_GENERATE, listener);
		DiffHelper.diffBoolean(isForeignKey(),otherInfo.isForeignKey(), location1, location2, "Database - "+CAPTION_FOREIGN_KEY, listener);
		// The table and column are compared only when both sides are foreign keys. If just one
		// side is, only the flag difference above is reported.
		if(isForeignKey() && otherInfo.isForeignKey()) {
			DiffHelper.diffString(getForeignKeyTable(), otherInfo.getForeignKeyTable(), location1, location2,  "Database - "+CAPTION_FOREIGN_KEY_TABLE, listener,false);
			DiffHelper.diffString(getForeignKeyColumn(), otherInfo.getForeignKeyColumn(), location1, location2,  "Database - "+CAPTION_FOREIGN_KEY_COLUMN, listener,false);
		}
	}

	@Override
	public void validate(PlatformInfoProvider provider, ValidationMessageListener listener) {

	}
}
