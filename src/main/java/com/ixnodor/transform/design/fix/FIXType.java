/*
 * Defines the six FIX date and time types as FormatType instances named by their FIX text, found
 * by that text through a class-wide registry.
 */
package com.ixnodor.transform.design.fix;

import com.ixnodor.transform.design.FormatType;
import com.ixnodor.transform.util.EnumObject;

/**
 * The FIX data types that a FIX field may have besides its designer type, for those whose text
 * form needs one: the FIX date and time types.
 */
public class FIXType extends FormatType {
	/**
	 * Declared before the constants, so static initialization sets it first.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(FIXType.class);

	public static final FIXType FIX_UTCTimestamp = new FIXType("UTCTimestamp");
	public static final FIXType FIX_UTCTimeOnly = new FIXType("UTCTimeOnly");
	public static final FIXType FIX_UTCDate = new FIXType("UTCDate");
	public static final FIXType FIX_TZTimestamp = new FIXType("TZTimestamp");
	public static final FIXType FIX_TZTimeOnly = new FIXType("TZTimeOnly");
	/**
	 * The text keeps its hyphen, so the lookup is valueOf("month-year"), not the constant's name.
	 */
	public static final FIXType FIX_month_year = new FIXType("month-year");

	private FIXType(String name) {
		super(name);
	}

	public static FIXType valueOf(String name) {
		return (FIXType) objInfo.valueOf(name);
	}

	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}
}
