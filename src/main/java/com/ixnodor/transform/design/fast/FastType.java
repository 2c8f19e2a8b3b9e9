/*
 * Defines the eight FAST types as EnumObject instances, each named by its text form and found by
 * that text through a class-wide registry.
 */
package com.ixnodor.transform.design.fast;

import com.ixnodor.transform.util.EnumObject;

/**
 * The FAST field types.
 */
public class FastType extends EnumObject {
	/**
	 * Declared before the constants, so static initialization sets it first.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(FastType.class);

	public static final FastType INT32 = new FastType("int32");
	public static final FastType UINT32 = new FastType("uInt32");
	public static final FastType INT64 = new FastType("int64");
	public static final FastType UINT64 = new FastType("uInt64");
	public static final FastType DECIMAL = new FastType("decimal");
	/**
	 * Here the text forms differ from the constant names: valueOf("string") gives ASCII_STRING and
	 * valueOf("unicode") gives UNICODE_STRING.
	 */
	public static final FastType ASCII_STRING = new FastType("string");
	public static final FastType UNICODE_STRING = new FastType("unicode");
	public static final FastType BYTE_VECTOR = new FastType("byteVector");

	private FastType(String name) {
		super(name);
	}

	public static FastType valueOf(String name) {
		return (FastType) objInfo.valueOf(name);
	}

	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}
}
