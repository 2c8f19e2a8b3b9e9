/*
 * Maps designer types to XML Schema built-in type names through a static map filled once when the
 * class loads. Several designer types share one XSD name: string and char both give string, the
 * ISO and plain date, time and date-time types give the same three names, and big and scaled
 * decimals both give decimal.
 */
package com.ixnodor.transform.design.serial.xsd;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;

import java.util.HashMap;
import java.util.Map;

public class DesignerToXSDTypeConverter {
	
	/**
	 * Written only in the static block below and only read after that.
	 */
	private static final Map designer2XSDTypeMap = new HashMap();
	
	static {
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_INT_TYPE, "int");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_LONG_TYPE, "long");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_FLOAT_TYPE, "float");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_DOUBLE_TYPE, "double");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_STRING_TYPE, "string");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_CHAR_TYPE, "string");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_DATE_TIME_TYPE, "dateTime");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE, "date");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, "time");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE, "dateTime");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_ISO_DATE_TYPE, "date");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_ISO_TIME_TYPE, "time");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_BOOLEAN_TYPE, "boolean");
		// Binary data maps to hexBinary rather than base64Binary.
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_BINARY_TYPE, "hexBinary");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, "decimal");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE, "decimal");
		designer2XSDTypeMap.put(DataTypeConstants.DESIGNER_BIG_INT_TYPE, "integer");

	}
	
	/**
	 * Returns null for any designer type that is not a key in the map. The lookup relies on
	 * DesignerType's equals and hashCode.
	 */
	public static String getXSDType( DesignerType designerType )
	{
		return (String)designer2XSDTypeMap.get( designerType );
	}
	

}
