/*
 * Provides a fixed set of named XML feature constants built on EnumObject. values, names and
 * valueOf delegate to the shared objInfo, which is declared above the constants so static
 * initialization creates it before any constant.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.Feature;
import com.ixnodor.transform.util.EnumObject;

public class XMLFeature extends Feature {
	/**
	 * Field declarations used by EnumObject implementation.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(
			XMLFeature.class);

	public static final XMLFeature IMPORT_XSD = new XMLFeature("Import XSD");
	public static final XMLFeature IMPORT_DTD = new XMLFeature("Import DTD");
	public static final XMLFeature SYNTHESIZE_DTD = new XMLFeature(
			"Synthesize DTD");
	public static final XMLFeature AllowSchemaChange = new XMLFeature(
			"Allow Schema Change");//NORES
	public static final XMLFeature AllowNewMessage = new XMLFeature(
			"Allow New Message");//NORES
	public static final XMLFeature AllowExistingMessage = new XMLFeature(
			"Allow Existing Message");//NORES
	public static final XMLFeature AllowAllGroups = new XMLFeature(
			"Include All Groups");//NORES

	/**
	 * Constructor interfaces used by EnumObject implementation.
	 */
	private XMLFeature(String name, int ordinal) {
		super(name, ordinal);
	}

	private XMLFeature(String name) {
		super(name);
	}

	public static XMLFeature[] values() {
		return (XMLFeature[]) objInfo.values();
	}

	public static String[] names() {
		return objInfo.names();
	}

	public static XMLFeature valueOf(String name) {
		return (XMLFeature) objInfo.valueOf(name);
	}

	public static XMLFeature valueOf(int ordinal) {
		return (XMLFeature) objInfo.valueOf(ordinal);
	}

	/**
	 * Hands the shared class info to the base class.
	 */
	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}
}
