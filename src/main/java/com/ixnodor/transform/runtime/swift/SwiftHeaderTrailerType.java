/*
 * Defines a closed set of named header and trailer kinds built on EnumObject, each with a name and
 * a display label. The static objInfo, built for this class, answers the values, names and both
 * valueOf lookups. The base class reaches objInfo through getEnumClassObjectInfo.
 * SwiftHeaderParser picks SWIFT_INPUT_HEADER or SWIFT_OUTPUT_HEADER from the message's I/O flag.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.util.EnumObject;

public class SwiftHeaderTrailerType  extends EnumObject {
    
    /**
     * Static fields are initialized in textual order, so this must stay above the constants; moved
     * below them, it would still be null while the constants are constructed.
     */
    static private final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(SwiftHeaderTrailerType.class);
    
    /**
     * Set only by the (name, displayName) constructor; instances made through either of the other
     * constructors keep it null.
     */
    String displayName;
    
    private SwiftHeaderTrailerType(String name, int ordinal) {
        super(name, ordinal);
    }
    
    private SwiftHeaderTrailerType(String name) {
        super(name);
    }
    
    private SwiftHeaderTrailerType(String name, String displayName) {
        super(name);
        this.displayName = displayName;
    }
    
    
    /**
     * The cast relies on objInfo.values() returning an array of this class's type.
     */
    public static SwiftHeaderTrailerType[] values() {
        return (SwiftHeaderTrailerType[])objInfo.values();
    }
    
    public static String[] names() {
    	return objInfo.names();
    }

    public String getDisplayName() {
		return displayName;
	}


	public static SwiftHeaderTrailerType valueOf(String name) {
        return (SwiftHeaderTrailerType)objInfo.valueOf(name);
    }
    
    public static SwiftHeaderTrailerType valueOf(int idx) {
        return (SwiftHeaderTrailerType)objInfo.valueOf(idx);
    }

    /**
     * The base class uses this hook to reach the shared registry for this type.
     */
    protected
    EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() { return objInfo; }
    
   
    
    /**
     * Every constant below is built with the (name, displayName) constructor, so each has a
     * non-null display label.
     */
    public static final SwiftHeaderTrailerType SWIFT_INPUT_HEADER = new SwiftHeaderTrailerType("SWIFT_INPUT_HEADER", "SWIFT Input");
    public static final SwiftHeaderTrailerType SWIFT_OUTPUT_HEADER = new SwiftHeaderTrailerType("SWIFT_OUTPUT_HEADER", "SWIFT Output");
    public static final SwiftHeaderTrailerType SWIFT_INPUT_OUTPUT_HEADER = new SwiftHeaderTrailerType("SWIFT_INPUT_OUTPUT_HEADER", "SWIFT Input/Output");
    public static final SwiftHeaderTrailerType CUSTOM_HEADER = new SwiftHeaderTrailerType("CUSTOM_HEADER", "FICC Header");
    /**
     * GCC_RTGS and TARGET2_MT are plain strings, not instances of this type, so values() and
     * valueOf never yield them.
     */
    public static final String GCC_RTGS = "GCC RTGS";
    public static final SwiftHeaderTrailerType GCC_RTGS_PAYMENT_MESSAGE_HEADER = new SwiftHeaderTrailerType("GCC_RTGS_PAYMENT_MESSAGE_HEADER", "Payment Message");
    public static final SwiftHeaderTrailerType GCC_RTGS_REPORTS_HEADER = new SwiftHeaderTrailerType("GCC_RTGS_REPORTS_HEADER", "Reports");
    public static final SwiftHeaderTrailerType GCC_RTGS_STATUS_STATEMENT_HEADER = new SwiftHeaderTrailerType("GCC_RTGS_STATUS_STATEMENT_HEADER", "Status And Statement");
    public static final String TARGET2_MT = "TARGET2 MT";
    public static final SwiftHeaderTrailerType TARGET2_MT_INPUT_HEADER = new SwiftHeaderTrailerType("TARGET2_MT_INPUT_HEADER", "Input Header");
    public static final SwiftHeaderTrailerType TARGET2_MT_OUTPUT_HEADER = new SwiftHeaderTrailerType("TARGET2_MT_OUTPUT_HEADER", "Output Header");
    public static final SwiftHeaderTrailerType CHAPS_MT_INPUT_HEADER = new SwiftHeaderTrailerType("CHAPS_MT_INPUT_HEADER", "CHAPSMT Input");
    public static final SwiftHeaderTrailerType CHAPS_MT_OUTPUT_HEADER = new SwiftHeaderTrailerType("CHAPS_MT_OUTPUT_HEADER", "CHAPSMT Output");
    public static final SwiftHeaderTrailerType CHAPS_MT_INPUT_OUTPUT_HEADER = new SwiftHeaderTrailerType("CHAPS_MT_INPUT_OUTPUT_HEADER", "CHAPSMT Input/Output");
    
    public static final SwiftHeaderTrailerType NO_HEADER = new SwiftHeaderTrailerType("NO_HEADER", "None");
    
    /**
     * This is a plain String rather than an instance, so it is not part of the enumerated set.
     */
    public static final String SWIFT_HEADER_OLD = "SWIFT_HEADER";
}
