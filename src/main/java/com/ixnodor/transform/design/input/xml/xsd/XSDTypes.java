/*
 * String constants giving the local names, without a namespace prefix, of XML Schema built-in
 * datatypes.
 */
package com.ixnodor.transform.design.input.xml.xsd;

public interface XSDTypes {
	/**
	 * In XML Schema, int is a bounded 32-bit type, while integer, declared below, has no bounds.
	 */
	public static final String XSD_INT_TYPE = "int";
	public static final String XSD_LONG_TYPE =  "long";
	public static final String XSD_FLOAT_TYPE = "float";
	public static final String XSD_DOUBLE_TYPE  =  "double";
	public static final String XSD_DATE_TIME_TYPE = "dateTime";
	public static final String XSD_DATE_TYPE = "date";
	public static final String XSD_TIME_TYPE = "time";
	public static final String XSD_STRING_TYPE = "string";
	public static final String XSD_BOOLEAN_TYPE = "boolean";
	public static final String XSD_HEX_BINARY_TYPE = "hexBinary";
	public static final String XSD_DECIMAL_TYPE = "decimal";
	public static final String XSD_INTEGER_TYPE = "integer";	
}
