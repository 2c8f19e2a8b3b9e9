/*
 * Static facade that answers which XML Schema types and designer data types may be converted to
 * each other. Every query goes to one FormatTypeMappingManager, which is built from a fixed table
 * of TypeMapping pairs, each pairing an XMLType with a designer type. Lookups by name, lists of
 * candidates, preferred choices and yes/no checks are all resolved from that table. The only state
 * is the two static fields at the bottom, and both are set once during class initialization.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FormatTypeMappingManager;
import com.ixnodor.transform.design.TypeMapping;

import java.util.Arrays;
import java.util.List;

public class XMLTypes {

	/**
	 * Resolves a designer type from its string form through the manager.
	 */
	public static DesignerType getDesignerType(String designerTypeStr) {
		return xmlTypeManager.getDesignerType(designerTypeStr);
	}

	/**
	 * Any IllegalArgumentException the manager throws for an unknown name reaches the caller; the
	 * two-argument version catches it.
	 */
	public static XMLType getXMLType(String xmlTypeStr) {
		return (XMLType) xmlTypeManager.getFormatType(xmlTypeStr);
	}

	/**
	 * Only IllegalArgumentException is turned into defaultType; a null the manager returns is
	 * passed back as is and is not replaced by the default.
	 */
	public static XMLType getXMLType(String xmlTypeStr, XMLType defaultType) {
		try {
			return (XMLType) xmlTypeManager.getFormatType(xmlTypeStr);
		}
		catch(IllegalArgumentException ex) {
		}
		return defaultType;
	}
	
	/**
	 * Gives the designer types known to the manager, which are the ones named in the table.
	 */
	public static DesignerType[] getDesignerTypes() {
		return xmlTypeManager.getDesignerTypes();
	}

	/**
	 * Returns null when the table has no entry for this pair, which is what isAllowedDesignerType
	 * relies on.
	 */
	public static TypeMapping getXMLTypeMapping(XMLType xmlType, DesignerType designerType) {
		return xmlTypeManager.getTypeMapping(xmlType, designerType);
	}
	
	/**
	 * Returns every table entry for the XML type; Decimal, for example, has entries for big
	 * decimal, scaled decimal, double, float, int and string designer types.
	 */
	public static List getXMLTypeMappings(XMLType xmlType) {
		return xmlTypeManager.getTypeMappings(xmlType);
	}
	
	/**
	 * Lists the designer types this XML type can pair with, drawn from the same table.
	 */
	public static DesignerType[] getDesignerTypes(XMLType xmlType) {
		return xmlTypeManager.getDesignerTypes(xmlType);
	}
	
	/**
	 * Several designer types can pair with one XML type, so the manager decides which one is
	 * preferred.
	 */
	public static DesignerType getPreferredDesignerType(XMLType xmlType) {
		return xmlTypeManager.getPreferredDesignerType(xmlType);
	}
	
	/**
	 * True exactly when a mapping exists for the pair. Every XMLType constant has a pairing with
	 * DESIGNER_STRING_TYPE, so asking about that designer type gives true for each of them.
	 */
	public static boolean isAllowedDesignerType(XMLType xmlType, DesignerType designerType) {
		TypeMapping tm = xmlTypeManager.getTypeMapping(xmlType, designerType);
		if(tm != null) {
			return true;
		}
		return false;
	}

	/**
	 * The reverse direction: DESIGNER_INT_TYPE, for example, pairs with Int, Decimal, Integer,
	 * Short, Byte and the unsigned and signed integer types, and the manager picks the one
	 * returned.
	 */
	public static XMLType getPreferredXMLType(DesignerType designerType) {
		XMLType xmlType = (XMLType) xmlTypeManager.getPreferredFormatType(designerType);
		return xmlType;
	}

	/**
	 * Fixed shortcut to the string type, used where no better match is known.
	 */
	public static XMLType getXMLStringType() {
		return XMLType.String;
	}
	
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove calls on it throw
	 * UnsupportedOperationException.
	 */
	public static List getXMLTypes() {
		return Arrays.asList(xmlTypeManager.getFormatTypes());
	}
	
	/**
	 * Same test as isAllowedDesignerType with the arguments given designer-first; they are swapped
	 * here because getTypeMapping takes the XML type first. For example, a char designer type with
	 * XMLType.String is mappable because the table has that pair.
	 */
	public static boolean isMappableTypes(DesignerType fromType, XMLType toType) {
		TypeMapping tm = xmlTypeManager.getTypeMapping(toType, fromType);
		if(tm != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each entry pairs an XML type with a designer type it can be read into or written from. One
	 * XML type can appear many times, for example Integer with big int, int, long and string, and
	 * one designer type can appear with many XML types. The first part lists the main typed
	 * pairings, and the later blocks add a string fallback for every XML type, plus date and
	 * binary options for the g-calendar types and hexBinary. Adding a pair here is enough for all
	 * of the lookups above to see it.
	 */
	private static TypeMapping[] xmlTypeMappings = new TypeMapping[] {
		new TypeMapping(XMLType.String, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.String, DataTypeConstants.DESIGNER_CHAR_TYPE),
		new TypeMapping(XMLType.Int, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.Long, DataTypeConstants.DESIGNER_LONG_TYPE),
		new TypeMapping(XMLType.Float, DataTypeConstants.DESIGNER_FLOAT_TYPE),
		new TypeMapping(XMLType.Double, DataTypeConstants.DESIGNER_DOUBLE_TYPE),
		new TypeMapping(XMLType.Integer, DataTypeConstants.DESIGNER_BIG_INT_TYPE),
		new TypeMapping(XMLType.Decimal, DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE),
		new TypeMapping(XMLType.Decimal, DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE),
		new TypeMapping(XMLType.Boolean, DataTypeConstants.DESIGNER_BOOLEAN_TYPE),
		new TypeMapping(XMLType.Base64Binary, DataTypeConstants.DESIGNER_BINARY_TYPE),
		new TypeMapping(XMLType.DateTime, DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE),
		new TypeMapping(XMLType.Date, DataTypeConstants.DESIGNER_ISO_DATE_TYPE),
		new TypeMapping(XMLType.Time, DataTypeConstants.DESIGNER_ISO_TIME_TYPE),
		new TypeMapping(XMLType.DateTime, DataTypeConstants.DESIGNER_DATE_TIME_TYPE),
		new TypeMapping(XMLType.Date, DataTypeConstants.DESIGNER_DATE_ONLY_TYPE),
		new TypeMapping(XMLType.Time, DataTypeConstants.DESIGNER_TIME_ONLY_TYPE),
		new TypeMapping(XMLType.Decimal, DataTypeConstants.DESIGNER_DOUBLE_TYPE),
		new TypeMapping(XMLType.Decimal, DataTypeConstants.DESIGNER_FLOAT_TYPE),
		new TypeMapping(XMLType.Decimal, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.Integer, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.Integer, DataTypeConstants.DESIGNER_LONG_TYPE),
		new TypeMapping(XMLType.NonNegativeInteger, DataTypeConstants.DESIGNER_BIG_INT_TYPE),
		new TypeMapping(XMLType.Short, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.Byte, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.Byte, DataTypeConstants.DESIGNER_LONG_TYPE),
		new TypeMapping(XMLType.UnsignedInt, DataTypeConstants.DESIGNER_LONG_TYPE),
		new TypeMapping(XMLType.UnsignedInt, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.UnsignedInt, DataTypeConstants.DESIGNER_BIG_INT_TYPE),
		new TypeMapping(XMLType.UnsignedShort, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.UnsignedByte, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.NonNegativeInteger, DataTypeConstants.DESIGNER_LONG_TYPE),
		new TypeMapping(XMLType.NonNegativeInteger, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.NonPositiveInteger, DataTypeConstants.DESIGNER_BIG_INT_TYPE),
		new TypeMapping(XMLType.NonPositiveInteger, DataTypeConstants.DESIGNER_LONG_TYPE),
		new TypeMapping(XMLType.NonPositiveInteger, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.PositiveInteger, DataTypeConstants.DESIGNER_BIG_INT_TYPE),
		new TypeMapping(XMLType.PositiveInteger, DataTypeConstants.DESIGNER_LONG_TYPE),
		new TypeMapping(XMLType.PositiveInteger, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.NegativeInteger, DataTypeConstants.DESIGNER_BIG_INT_TYPE),
		new TypeMapping(XMLType.NegativeInteger, DataTypeConstants.DESIGNER_LONG_TYPE),
		new TypeMapping(XMLType.NegativeInteger, DataTypeConstants.DESIGNER_INT_TYPE),
		new TypeMapping(XMLType.UnsignedLong, DataTypeConstants.DESIGNER_BIG_INT_TYPE),
		new TypeMapping(XMLType.UnsignedLong, DataTypeConstants.DESIGNER_LONG_TYPE),
		new TypeMapping(XMLType.UnsignedLong, DataTypeConstants.DESIGNER_INT_TYPE),

		new TypeMapping(XMLType.DateTime, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Date, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Time, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Duration, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.HexBinary, DataTypeConstants.DESIGNER_BINARY_TYPE),
		
		new TypeMapping(XMLType.AnyType, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.AnySimpleType, DataTypeConstants.DESIGNER_STRING_TYPE),
		
		new TypeMapping(XMLType.GYear, DataTypeConstants.DESIGNER_ISO_DATE_TYPE),
		new TypeMapping(XMLType.GYear, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.GDay, DataTypeConstants.DESIGNER_ISO_DATE_TYPE),
		new TypeMapping(XMLType.GDay, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.GMonth, DataTypeConstants.DESIGNER_ISO_DATE_TYPE),
		new TypeMapping(XMLType.GMonth, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.GYearMonth, DataTypeConstants.DESIGNER_ISO_DATE_TYPE),
		new TypeMapping(XMLType.GYearMonth, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.GMonthDay, DataTypeConstants.DESIGNER_ISO_DATE_TYPE),
		new TypeMapping(XMLType.GMonthDay, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.AnyURI, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.QName, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.NOTATION, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.NormalizedString, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Token, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Language, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Name, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.NMTOKEN, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.NCName, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.NMTOKENS, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.ID, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.IDREF, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.IDREFS, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.ENTITY, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.ENTITIES, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Decimal, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Integer, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.NonNegativeInteger, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Double, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Int, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Float, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Long, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Short, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Byte, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.UnsignedInt, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.UnsignedShort, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.UnsignedByte, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.UnsignedLong, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.PositiveInteger, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.NegativeInteger, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.NonPositiveInteger, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Base64Binary, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.HexBinary, DataTypeConstants.DESIGNER_STRING_TYPE),
		new TypeMapping(XMLType.Boolean, DataTypeConstants.DESIGNER_STRING_TYPE),
	};
	/**
	 * Must stay below xmlTypeMappings: static fields initialize in textual order, so moving this
	 * line up would hand the manager a null table.
	 */
	private static final FormatTypeMappingManager xmlTypeManager = new FormatTypeMappingManager(xmlTypeMappings, XMLType.class);
}
