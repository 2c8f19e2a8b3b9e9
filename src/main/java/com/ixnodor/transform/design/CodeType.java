/*
 * Defines a fixed set of named code kinds, Formula and XPath, on the EnumObject base class instead
 * of a Java enum. The static lookup methods by name or ordinal all delegate to one shared
 * EnumClassObjectInfo built for this class.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

public class CodeType extends EnumObject {

	private CodeType(String name, int ordinal) {
		super(name, ordinal);
	}

	private CodeType(String name) {
		super(name);
	}

	public static CodeType[] values() {
		return (CodeType[]) objInfo.values();
	}

	public static String[] names() {
		return objInfo.names();
	}

	public static CodeType valueOf(String name) {
		return (CodeType) objInfo.valueOf(name);
	}

	public static CodeType valueOf(int ordinal) {
		return (CodeType) objInfo.valueOf(ordinal);
	}

	/**
	 * This will be called by the base class to get the EnumClassObjectInfo for
	 * the enum to work.
	 */
	protected EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	/**
	 * Static fields initialize in textual order, so this must stay above the constants; declared
	 * below them, it would still be null while they are constructed.
	 */
	private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(
			CodeType.class);

	public static final CodeType FORMULA = new CodeType("Formula");
	public static final CodeType XPATH = new CodeType("XPath");

}
