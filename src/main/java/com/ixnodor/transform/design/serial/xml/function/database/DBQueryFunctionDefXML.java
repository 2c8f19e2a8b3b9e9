/*
 * Maps a database query function definition to and from XML. read checks the root name before
 * casting, clears both field lists on the target, and then sets the scalar properties and rebuilds
 * the parameters and result fields. writeNode emits the same children in a fixed order. Cache type
 * is carried as one of three display strings, and readCacheType and writeCacheType map these to
 * and from the integer codes of DBQueryFunctionDef. Unlike DBUpdateFunctionDefXML, read takes
 * Datasource and SQL straight from the element-value getters, without the existence check in
 * readDataSource and readSQLString.
 */
package com.ixnodor.transform.design.serial.xml.function.database;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.function.database.DBQueryFunctionDef;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serializer for DBQueryFunctionDef. It reads and writes the name, datasource, cache type, SQL,
 * parameters and result fields under a DBQueryFunctionDef root.
 */
public class DBQueryFunctionDefXML extends DBFunctionDefXML {
	public static final String QUERY_TAG = "DBQueryFunctionDef";
	
	public static final String CACHE_TYPE_TAG = "Cachetype";
	public static final String RESULT_FIELDS_TAG = "resultfields";
	public static final String RESULT_FIELD_TAG = "resultfield";
	public static final String NAME_TAG = "name";
	public static final String TYPE_TAG = "type";
	
	public static final String NO_CACHE = "Do Not Cache";
	public static final String CACHE_LOCALLY = "Cache Locally";
	public static final String CACHE_GLOBALLY = "Cache Globally"; 
	
	public DBQueryFunctionDefXML() {
		super();
	}

	public String getRootTag() {
		return QUERY_TAG;
	}
	
	public void read( IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {		
		String name = nd.getNodeName();		
		// The name is checked before the cast below, so a wrong root fails with a message naming
		// the tag that was found rather than with a cast error.
		if (name==null || ! name.equals( QUERY_TAG ) ) {
			throw new SerialException("Error importing from XML. Expected tag '" + QUERY_TAG + "' found '" + name + "'");
		}

		DBQueryFunctionDef dbQueryFunctionDef = (DBQueryFunctionDef)designElement;
		// Both lists are cleared first, so reading into an existing definition replaces its fields
		// instead of appending to them.
		dbQueryFunctionDef.getParameters().removeAllFields();
		dbQueryFunctionDef.getResultFormat().removeAllFields();
		dbQueryFunctionDef.setName( readName(nd) );
		// Unlike readDataSource, this does not call checkExistence on the Datasource child first.
		dbQueryFunctionDef.setDataSource( getNormalizedSingleChildElementValue( nd, DATASOURCE_TAG ) );
		dbQueryFunctionDef.setCacheType( readCacheType( nd ) );
		dbQueryFunctionDef.setSQLString( getSingleChildElementValue( nd, SQL_TAG ) );

		readParameterDataFormat( dbQueryFunctionDef.getParameters(), nd, cxt );
		readResultDataFormat( dbQueryFunctionDef.getResultFormat(), nd );

	}
	
	/**
	 * Cachetype must be present. Text must match a constant exactly; any other value, including
	 * different case or spacing, yields NO_CACHE without an error.
	 */
	private int readCacheType( Element nd ) throws SerialException
	{
		Element cacheTypeTag = getSingleChildElement( nd, CACHE_TYPE_TAG );
		checkExistence ( cacheTypeTag, CACHE_TYPE_TAG );
		String cacheType = getSingleChildElementValue( nd, CACHE_TYPE_TAG );
		// NO_CACHE is the starting value, so it is returned whenever none of the three branches
		// below matches.
		int cache = DBQueryFunctionDef.NO_CACHE;
		if ( cacheType.equals( NO_CACHE ) ) {
			cache = DBQueryFunctionDef.NO_CACHE; 
		}  else if ( cacheType.equals( CACHE_GLOBALLY ) ) {
			cache = DBQueryFunctionDef.CACHE_GLOBALLY;
		} else if ( cacheType.equals( CACHE_LOCALLY ) ) {
			cache = DBQueryFunctionDef.CACHE_LOCALLY;
		}
		return cache;
	}
	
	void readResultDataFormat(DBQueryFunctionDef.ResultsDataFormat resultsDataFormat, Element nd) throws SerialException 
	{
		// A missing resultfields element throws. A present but empty one is accepted and yields
		// zero result fields.
		Element fields = getSingleChildElement( nd, RESULT_FIELDS_TAG );
		if (fields == null) {
			throw new SerialException("Error importing from XML. Expected tag '"+ RESULT_FIELDS_TAG +"' under tag '" + QUERY_TAG + "'");
		}
		NodeList fieldList = getChildElementsByTagName(fields, RESULT_FIELD_TAG);

		// Every resultfield must have name and type children, and each value is checked with
		// checkTagValue. The type text is resolved to a DesignerType by the result format itself.
		for(int i=0; i<fieldList.getLength(); i++) {
			Element fieldElm = (Element) fieldList.item(i);
			Element nameTag = getSingleChildElement( fieldElm, NAME_TAG );
			checkExistence( nameTag, NAME_TAG );
			String fldName = getSingleChildElementValue( fieldElm, NAME_TAG );
			checkTagValue( fldName, NAME_TAG);
			Element typeTag = getSingleChildElement( fieldElm, TYPE_TAG );
			checkExistence( typeTag, TYPE_TAG );
			String type = getSingleChildElementValue( fieldElm, TYPE_TAG );
			checkTagValue( type, TYPE_TAG );
			DesignerType designerType = resultsDataFormat.getDesignerType( type );

			// Only the name is trimmed before it is added. For example, <name> ID </name> adds a
			// field named "ID", while the type text is passed as read.
			DBQueryFunctionDef.ResultField field = (DBQueryFunctionDef.ResultField)resultsDataFormat.addField( fldName.trim(), designerType );
		}
		
	}
	
	/**
	 * The order is name, Datasource, Cachetype, SQL, parameters, resultfields, which covers every
	 * child that read looks up.
	 */
	public StringBuffer writeNode( IDesignElement elm, SerializationContext cxt)
	{
		try {
			StringBuffer toRet = new StringBuffer();

			DBQueryFunctionDef dbQueryFunctionDef = (DBQueryFunctionDef)elm;
			
			toRet.append( startTag( QUERY_TAG ) );

			writeName( dbQueryFunctionDef, toRet );
			writeDataSource( dbQueryFunctionDef, toRet );
			writeCacheType( dbQueryFunctionDef, toRet);
			writeSQLString( dbQueryFunctionDef, toRet );
			
			//Fields 
			writeParameterDataFormat( dbQueryFunctionDef.getParameters(), toRet, cxt );
			writeResultDataFormat( dbQueryFunctionDef.getResultFormat(), toRet );
			toRet.append( endTag( QUERY_TAG ) );
			
			return toRet;
		} catch (RuntimeException e) {
		    throw e;
		}
	}
	
	/**
	 * Inverse of readCacheType. The three codes map to the three strings. Any other code writes
	 * an empty Cachetype, which reads back as NO_CACHE.
	 */
	private String writeCacheType(DBQueryFunctionDef dbQueryFunctionDef, StringBuffer toRet) {
		int cacheType =  dbQueryFunctionDef.getCacheType();
		// Stays empty for any code outside the three constants.
		String cache = "";
		if (cacheType == DBQueryFunctionDef.NO_CACHE) {
			cache = NO_CACHE; 
		} else if ( cacheType == DBQueryFunctionDef.CACHE_GLOBALLY) {
			cache = CACHE_GLOBALLY;
		} else if ( cacheType == DBQueryFunctionDef.CACHE_LOCALLY) {
			cache = CACHE_LOCALLY;
		}
		// The string is also returned, but writeNode does not use the return value.
		toRet.append( tagValue( CACHE_TYPE_TAG, cache) );
		return cache;
	}
	
	public void writeResultDataFormat( DBQueryFunctionDef.ResultsDataFormat resultDataFormat, StringBuffer toRet )
	{
		toRet.append( startTag( RESULT_FIELDS_TAG ) );
		// With zero fields this still writes an empty resultfields element, which read requires
		// and turns back into no fields.
		int fieldsCount = resultDataFormat.getFieldCount();

		 for ( int i = 0 ; i < fieldsCount;  ++i) {
			 DBQueryFunctionDef.ResultField fld = (DBQueryFunctionDef.ResultField)resultDataFormat.getField(i);
			 toRet.append( startTag( RESULT_FIELD_TAG ) );
			 toRet.append( tagValue( NAME_TAG, fld.getName() ) );
			 // The type is written with toString and read back through getDesignerType, so a round
			 // trip depends on those two agreeing.
			 toRet.append( tagValue( TYPE_TAG, fld.getType().toString() ) );
			 toRet.append( endTag( RESULT_FIELD_TAG ) );
		 }
		toRet.append( endTag( RESULT_FIELDS_TAG ) );
	}
	
}
