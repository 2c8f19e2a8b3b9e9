/*
 * Defines a fixed set of XML Schema built-in type constants as a hand-made enumeration, each with
 * a name and, except for AnyType, a parent type. Together the parents form a derivation tree
 * rooted at AnyType. The static values(), names() and valueOf lookups delegate to the shared
 * objInfo, which getEnumClassObjectInfo also hands to the FormatType superclass. cmtmain walks
 * values() and prints Java source for one nested class and one constant per type.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.FormatType;
import com.ixnodor.transform.util.EnumObject;
import com.ixnodor.transform.util.StringUtils;

import java.io.PrintStream;

public class XMLType extends FormatType {

	/**
	 * Declared before the constants, so Java's textual static initialization order has it set
	 * before any XMLType constructor runs.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(
			XMLType.class);

	/**
	 * A constant's base must be declared above it: using a later static field by simple name in an
	 * initializer is an illegal forward reference and will not compile.
	 */
	public static final XMLType AnyType = new XMLType("anyType");
	public static final XMLType AnySimpleType = new XMLType("anySimpleType", AnyType);
	public static final XMLType Duration = new XMLType("duration", AnySimpleType);
	public static final XMLType DateTime = new XMLType("dateTime", AnySimpleType);
	public static final XMLType Time = new XMLType("time", AnySimpleType);
	public static final XMLType Date = new XMLType("date", AnySimpleType);
	public static final XMLType GYearMonth = new XMLType("gYearMonth", AnySimpleType);
	public static final XMLType GYear = new XMLType("gYear", AnySimpleType);
	public static final XMLType GMonthDay = new XMLType("gMonthDay", AnySimpleType);
	public static final XMLType GDay = new XMLType("gDay", AnySimpleType);
	public static final XMLType GMonth = new XMLType("gMonth", AnySimpleType);
	public static final XMLType String = new XMLType("string", AnySimpleType);
	public static final XMLType Boolean = new XMLType("boolean", AnySimpleType);
	public static final XMLType Base64Binary = new XMLType("base64Binary", AnySimpleType);
	public static final XMLType HexBinary = new XMLType("hexBinary", AnySimpleType);
	public static final XMLType Float = new XMLType("float", AnySimpleType);
	public static final XMLType Decimal = new XMLType("decimal", AnySimpleType);
	public static final XMLType Double = new XMLType("double", AnySimpleType);
	public static final XMLType AnyURI = new XMLType("anyURI", AnySimpleType);
	public static final XMLType QName = new XMLType("QName", AnySimpleType);
	public static final XMLType NOTATION = new XMLType("NOTATION", AnySimpleType);

	/**
	 * Derived types chain to their bases, for example Byte to Short to Int to Long to Integer to
	 * Decimal to AnySimpleType to AnyType.
	 */
	public static final XMLType NormalizedString = new XMLType("normalizedString", String);
	public static final XMLType Integer = new XMLType("integer", Decimal);
	public static final XMLType Token = new XMLType("token", NormalizedString);
	public static final XMLType NonPositiveInteger = new XMLType("nonPositiveInteger", Integer);
	public static final XMLType Long = new XMLType("long", Integer);
	public static final XMLType NonNegativeInteger = new XMLType("nonNegativeInteger", Integer);
	public static final XMLType NegativeInteger = new XMLType("negativeInteger", NonPositiveInteger);
	public static final XMLType Int = new XMLType("int", Long);
	public static final XMLType UnsignedLong = new XMLType("unsignedLong", NonNegativeInteger);
	public static final XMLType PositiveInteger = new XMLType("positiveInteger", NonNegativeInteger);
	public static final XMLType Short = new XMLType("short", Int);
	public static final XMLType UnsignedInt = new XMLType("unsignedInt", UnsignedLong);
	public static final XMLType Byte = new XMLType("byte", Short);
	public static final XMLType UnsignedShort = new XMLType("unsignedShort", UnsignedInt);
	public static final XMLType UnsignedByte = new XMLType("unsignedByte", UnsignedShort);

	public static final XMLType Language = new XMLType("language", Token);
	public static final XMLType Name = new XMLType("Name", Token);
	public static final XMLType NMTOKEN = new XMLType("NMTOKEN", Token);
	public static final XMLType NCName = new XMLType("NCName", Name);
	public static final XMLType NMTOKENS = new XMLType("NMTOKENS", NMTOKEN);
	public static final XMLType ID = new XMLType("ID", NCName);
	public static final XMLType IDREF = new XMLType("IDREF", NCName);
	public static final XMLType IDREFS = new XMLType("IDREFS", IDREF);
	public static final XMLType ENTITY = new XMLType("ENTITY", NCName);
	public static final XMLType ENTITIES = new XMLType("ENTITIES", ENTITY);

	private XMLType(String name, int ordinal) {
		super(name, ordinal);
	}

	/**
	 * Creates a type with no base; of the constants, only AnyType is built this way.
	 */
	private XMLType(String name) {
		super(name);
	}

	/**
	 * Records baseType as the parent, which getBaseType returns in cmtmain.
	 */
	private XMLType(String name, XMLType baseType) {
		super(name, baseType);
	}

	/**
	 * The result is cast to XMLType[], so the array from objInfo must actually be of that runtime
	 * type, or a ClassCastException follows.
	 */
	public static XMLType[] values() {
		return (XMLType[]) objInfo.values();
	}

	public static String[] names() {
		return objInfo.names();
	}

	/**
	 * Looks the name up through objInfo and casts the result; how unknown names are handled
	 * depends on objInfo.valueOf.
	 */
	public static XMLType valueOf(String name) {
		return (XMLType) objInfo.valueOf(name);
	}

	public static XMLType valueOf(int ordinal) {
		return (XMLType) objInfo.valueOf(ordinal);
	}

	/**
	 * Lets the FormatType superclass reach the same enumeration info the static lookups use.
	 */
	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	// Prints the source of a class per type and a constant for each on standard output.
	public static void cmtmain(String []args) {
		// The printed classes and constants follow the order that values() returns.
		XMLType []types = values();
		PrintStream ps = System.out;
		for(int i = 0; i < types.length; i++) {
			XMLType type = types[i];
			// For example, if capitalizeFirst turns "byte" into "Byte", the class becomes
			// ByteType, and with base Short the output is a class ByteType extending ShortType
			// whose constructor passes "byte" and ShortType.Short.
			String typeJavaName = StringUtils.capitalizeFirst(type.getName());
			String typeClassName = typeJavaName + "Type";
			XMLType basetype = (XMLType)type.getBaseType();
			// With no base type, both names become empty strings, so the printed extends clause
			// and super call have nothing after them.
			String baseTypeName = basetype != null ? StringUtils.capitalizeFirst(basetype.getName()) : "";
			String baseClassName = 	basetype != null ? StringUtils.capitalizeFirst(basetype.getName()) + "Type" : "";
			ps.println("public static class "+typeClassName+" extends "+baseClassName+"{");
			ps.println("private "+typeClassName+"() {");
			ps.println("super(\""+type.getName()+"\", "+baseClassName+"."+baseTypeName+");");
			ps.println("}");
			ps.println("protected "+typeClassName+"(String name, XMLType baseType) {");
			ps.println("super(name, baseType);");
			ps.println("}");
			ps.println("public static final "+typeClassName+" "+"VALUE"+" = new "+typeClassName+"();");
			ps.println("}");
		}
		// A second pass is needed so every class body is printed before any of the constants that
		// point at each class's VALUE, e.g. ByteType.VALUE assigned to Byte.
		for(int i = 0; i < types.length; i++) {
			XMLType type = types[i];
			String typeJavaName = StringUtils.capitalizeFirst(type.getName());
			String typeClassName = typeJavaName + "Type";
			ps.println("public static final "+typeClassName+" "+typeJavaName+" = "+typeClassName+"."+"VALUE"+";");
		}
		ps.flush();
	}

}
