/*
 * Reads and writes the Datasource and SQL children shared by the database function serializers.
 * Each reader first looks up its child and passes it to checkExistence before taking the text. The
 * Datasource text goes through the normalizing getter, while the SQL text goes through the plain
 * one. The writers append one tagged child each to the caller's buffer.
 */
package com.ixnodor.transform.design.serial.xml.function.database;

import com.ixnodor.transform.design.function.database.DBFunctionDef;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.xml.function.FunctionDefXML;

import org.w3c.dom.Element;

public class DBFunctionDefXML extends FunctionDefXML {
	public static final String DATASOURCE_TAG = "Datasource";
	public static final String SQL_TAG = "SQL";
	
	public DBFunctionDefXML() {
		super();
	}

	/**
	 * Both subclasses shown override this with their own root tag.
	 */
	public String getRootTag() {
		return DATASOURCE_TAG;
	}
	
	public String readDataSource( Element nd ) throws SerialException
	{
		Element dataSourceTag = getSingleChildElement( nd, DATASOURCE_TAG );
		checkExistence( dataSourceTag, DATASOURCE_TAG );
		String dataSource = getNormalizedSingleChildElementValue ( nd, DATASOURCE_TAG );
		return dataSource;
	}

	public String readSQLString( Element nd ) throws SerialException
	{
		Element sqlTag = getSingleChildElement( nd, SQL_TAG );
		checkExistence( sqlTag, SQL_TAG );
		// Uses the plain getter rather than the normalized one used for Datasource, so the
		// statement text is returned as stored.
		String sql = getSingleChildElementValue ( nd, SQL_TAG );
		return sql;
	}
	

	public void writeDataSource( DBFunctionDef dbFunctionDef, StringBuffer toRet)
	{
		toRet.append( tagValue( DATASOURCE_TAG, dbFunctionDef.getDataSource() ) );
	}
	
	public void writeSQLString( DBFunctionDef dbFunctionDef, StringBuffer toRet)
	{
		// Written as CDATA, so XML markup characters in the statement such as < or & do not have
		// to be escaped as entities.
		toRet.append( tagCDATAValue( SQL_TAG, dbFunctionDef.getSQLString() ) );
	}
}
