/*
 * Holds the database table settings for a data section: a table name and a schema name. The table
 * name is kept in the base class's platform-specific name. createDBTableInfo builds one from a
 * DataFieldSection by turning the section name into an identifier with
 * DatabasePlatformSpecificFieldInfo.getDBName. The schema is saved and loaded under the "schema"
 * key next to the base keys, and diff reports differences in table and schema names.
 */
package com.ixnodor.transform.design.platform;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.Map;

public class DatabasePlatformSpecificTableInfo extends PlatformSpecificInfo {
	public static final String DATABASE_PLATFORM_NAME = "Database";
	public static final String SCHEMA_NAME  = "schema";
	public static final String CAPTION_TABLE_NAME = "Table Name";
	public static final String CAPTION_SCHEMA_NAME = "Schema";
	String schema;
	private static final long serialVersionUID = 4112983711964634118L; 
	/**
	 * Constructor for DatabasePlatformSpecificTableInfo.
	 */
	public DatabasePlatformSpecificTableInfo()
	{
		super(DATABASE_PLATFORM_NAME);
	}
	/**
	 * The table name is the inherited platform-specific name, so it is persisted under the base
	 * "name" key.
	 */
	public String getTableName() {
		return getPlatformSpecificName();
	}
	public void setTableName(String tableName) {
		super.setPlatformSpecificName(tableName);
	}
	public String getSchemaName() {
		return schema;
	}
	public void setSchemaName(String schema) {
		this.schema = schema;
	}

	@Override
	public void createDefault(DataField nf) {
		setTableName(DatabasePlatformSpecificFieldInfo.getDBName(nf.getName()));
	}
	@Override
	public void setProperties(Map props) {
		super.setProperties(props);
		// A map without a schema key leaves the schema null.
		schema = (String) props.get(SCHEMA_NAME);
	}
	@Override
	public void getProperties(Map props) {
		super.getProperties(props);
		props.put(SCHEMA_NAME,schema);
	}
	/**
	 * The section is passed to createDefault as a DataField. Only its name is used.
	 */
	public static DatabasePlatformSpecificTableInfo createDBTableInfo(DataFieldSection nf) {
		DatabasePlatformSpecificTableInfo dbInfo = new DatabasePlatformSpecificTableInfo();
		dbInfo.createDefault(nf);
		return dbInfo;
	}
	@Override
	public void diff(PlatformSpecificInfo other,Object location1,Object location2, DiffMessageListener listener) {
		// other must be a DatabasePlatformSpecificTableInfo, or the cast throws
		// ClassCastException.
		DatabasePlatformSpecificTableInfo otherInfo = (DatabasePlatformSpecificTableInfo) other;
		DiffHelper.diffString(getTableName(), otherInfo.getTableName(), location1, location2, "Database - "+CAPTION_TABLE_NAME, listener,false);
		DiffHelper.diffString(getSchemaName(),otherInfo.getSchemaName(), location1, location2, "Database - "+CAPTION_SCHEMA_NAME, listener,false);
		
	}
	@Override
	public void validate(PlatformInfoProvider provider, ValidationMessageListener listener) {
	
	}
}
