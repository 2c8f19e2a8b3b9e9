/*
 * A fixed set of header/trailer kinds, each with a name and a display label. Kinds are looked up
 * by name or number through a shared EnumClassObjectInfo, and there are per-standard lists of the
 * allowed and preferred kinds. SwiftFieldsFormat stores a kind's name string and converts it back
 * with valueOf.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.util.EnumObject;

public class SwiftHeaderTrailerType extends EnumObject {

	private SwiftHeaderTrailerType(String name, int ordinal) {
		super(name, ordinal);
	}
	private SwiftHeaderTrailerType(String name) {
		super(name);
	}

	/**
	 * Every constant below uses this constructor; the other two leave displayName null.
	 */
	private SwiftHeaderTrailerType(String name, String displayName){
		super(name);
		this.displayName = displayName;
	}

	String displayName;
	
	
	/**
	 * @return Returns the values.
	 */
	public static SwiftHeaderTrailerType [] values() {
		return (SwiftHeaderTrailerType []) objInfo.values();
	}
	
	/**
	 * @return Returns the names.
	 */
	public static String [] names() {
		return objInfo.names();
	}
	/**
	 * @return Returns the displayName.
	 */
	public String getDisplayName() {
		return displayName;
	}
	
	public static SwiftHeaderTrailerType valueOf(String name) {
		return (SwiftHeaderTrailerType) objInfo.valueOf(name);
	}

	public static SwiftHeaderTrailerType valueOf(int value) {
		return (SwiftHeaderTrailerType) objInfo.valueOf(value);
	}	
	
	protected EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}
	/**
	 * Declared before the constants, so it is already initialized when they are constructed.
	 */
	private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(SwiftHeaderTrailerType.class);

	public static final SwiftHeaderTrailerType SWIFT_INPUT_HEADER  = new SwiftHeaderTrailerType("SWIFT_INPUT_HEADER", "SWIFT Input");
	public static final SwiftHeaderTrailerType SWIFT_OUTPUT_HEADER = new SwiftHeaderTrailerType("SWIFT_OUTPUT_HEADER", "SWIFT Output");
	public static final SwiftHeaderTrailerType SWIFT_INPUT_OUTPUT_HEADER = new SwiftHeaderTrailerType("SWIFT_INPUT_OUTPUT_HEADER", "SWIFT Input/Output");
	public static final SwiftHeaderTrailerType CUSTOM_HEADER = new SwiftHeaderTrailerType("CUSTOM_HEADER", "FICC Header");
	public static final String SECOM = "SECOM";
	public static final SwiftHeaderTrailerType SECOM_HEADER = new SwiftHeaderTrailerType("SECOM_HEADER", "SECOM");
	
    public static final SwiftHeaderTrailerType NO_HEADER = new SwiftHeaderTrailerType("NO_HEADER", "None");

	/**
	 * The name that getHeaderAndTrailerType in SwiftFieldsFormat reads as SWIFT_OUTPUT_HEADER.
	 */
	public static final String SWIFT_HEADER_OLD = "SWIFT_HEADER";
	
    /**
     * SECOM gets SECOM_HEADER and NO_HEADER; any other standard gets the five other kinds in this
     * order. A null standard throws NullPointerException.
     */
    public static SwiftHeaderTrailerType[] getAllowedHeaderTrailerTypes(String standard) {
        if (standard.equals(SECOM)) {
            return new SwiftHeaderTrailerType[] { SECOM_HEADER,  NO_HEADER };
        }
            return new SwiftHeaderTrailerType[] { SWIFT_INPUT_OUTPUT_HEADER, SWIFT_INPUT_HEADER, SWIFT_OUTPUT_HEADER, NO_HEADER, CUSTOM_HEADER };
    }


    /**
     * Only SECOM differs; every other standard prefers SWIFT_INPUT_OUTPUT_HEADER.
     */
    public static SwiftHeaderTrailerType getPreferredTrailerTypes(String standard) {
        if (standard.equals(SECOM)) {
            return SECOM_HEADER;
        }
        return SWIFT_INPUT_OUTPUT_HEADER;
    }
}
