/*
 * Maps a database update function definition to and from XML. It carries only the name,
 * Datasource, SQL and parameters, with no cache type or result fields. read verifies the root tag,
 * clears the parameters, and uses the inherited readers, so both Datasource and SQL go through
 * checkExistence.
 */
package com.ixnodor.transform.design.serial.xml.function.database;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.function.database.DBUpdateFunctionDef;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class DBUpdateFunctionDefXML extends DBFunctionDefXML {
	/**
	 * Has the same constant name as in DBQueryFunctionDefXML but a different value; each reference
	 * resolves to its own class's constant.
	 */
	public static final String QUERY_TAG = "DBUpdateFunctionDef";
	
	public DBUpdateFunctionDefXML() {
		super();
	}

	public String getRootTag() {
		return QUERY_TAG;
	}
	
	public void read( IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {		
		String name = nd.getNodeName();		
		if (name==null || ! name.equals( QUERY_TAG ) ) {
			throw new SerialException("Error importing from XML. Expected tag '" + QUERY_TAG + "' found '" + name + "'");
		}

		DBUpdateFunctionDef dbUpdateFunctionDef = (DBUpdateFunctionDef)designElement;
		// Only the parameter list is cleared, so reading into an existing definition replaces its
		// parameters rather than appending to them.
		dbUpdateFunctionDef.getParameters().removeAllFields();

		dbUpdateFunctionDef.setName( readName(nd) );
		dbUpdateFunctionDef.setDataSource( readDataSource( nd ) );
		dbUpdateFunctionDef.setSQLString( readSQLString( nd ) );

		readParameterDataFormat( dbUpdateFunctionDef.getParameters(), nd, cxt );

	}

	public StringBuffer writeNode( IDesignElement elm, SerializationContext cxt)
	{
		try {
			StringBuffer toRet = new StringBuffer();

			DBUpdateFunctionDef dbUpdateFunctionDef = (DBUpdateFunctionDef)elm;
			
			toRet.append( startTag( QUERY_TAG ) );

			// The order is name, Datasource, SQL, parameters; no Cachetype child is written.
			writeName( dbUpdateFunctionDef, toRet );
			writeDataSource( dbUpdateFunctionDef, toRet );
			writeSQLString( dbUpdateFunctionDef, toRet );
			
			//Fields 
			writeParameterDataFormat( dbUpdateFunctionDef.getParameters(), toRet, cxt );
			toRet.append( endTag( QUERY_TAG ) );
			
			return toRet;
		} catch (RuntimeException e) {
		    throw e;
		}
	}
}
