/*
 * Enumerates the header/trailer layouts a SWIFT format can carry, each with a display label, as
 * EnumObject constants whose lookups all go through the shared objInfo. A standard name (SECOM,
 * GCC RTGS, TARGET2 MT, CHAPS MT) decides which constants getAllowedHeaderTrailerTypes offers and
 * which one getPreferredTrailerTypes picks as the default. Any other standard falls back to the
 * generic SWIFT set. SwiftFieldsFormat stores the chosen constant by name and resolves it back
 * through valueOf.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.util.EnumObject;

public class SwiftHeaderTrailerType extends EnumObject {

	private SwiftHeaderTrailerType(String name, int ordinal){
		super(name, ordinal);
	}

	private SwiftHeaderTrailerType(String name){
		super(name);
	}

	/**
	 * Every constant declared below uses this constructor; the other two leave displayName null,
	 * so getDisplayName would return null for instances built through them.
	 */
	private SwiftHeaderTrailerType(String name, String displayName) {
		super(name);
		this.displayName = displayName;
	}

	public static SwiftHeaderTrailerType[] values() {
		return (SwiftHeaderTrailerType[]) objInfo.values();
	}
	
	public static String[] names() {
		return objInfo.names();
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public static SwiftHeaderTrailerType valueOf(String name) {
		return (SwiftHeaderTrailerType) objInfo.valueOf(name);
	}
	
	public static SwiftHeaderTrailerType valueOf(int ordinal) {
		return (SwiftHeaderTrailerType) objInfo.valueOf(ordinal);		
	}

	protected com.ixnodor.transform.util.EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	/**
	 * Keep this above the constants: static fields initialize in declaration order, so if it were
	 * placed below them it would still be null while each constant is constructed.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(SwiftHeaderTrailerType.class);

	String displayName;
	
	public static final SwiftHeaderTrailerType SWIFT_INPUT_HEADER = new SwiftHeaderTrailerType("SWIFT_INPUT_HEADER", "SWIFT Input");

	public static final SwiftHeaderTrailerType SWIFT_OUTPUT_HEADER = new SwiftHeaderTrailerType("SWIFT_OUTPUT_HEADER", "SWIFT Output");

	public static final SwiftHeaderTrailerType SWIFT_INPUT_OUTPUT_HEADER = new SwiftHeaderTrailerType("SWIFT_INPUT_OUTPUT_HEADER", "SWIFT Input/Output");

	public static final SwiftHeaderTrailerType CUSTOM_HEADER = new SwiftHeaderTrailerType("CUSTOM_HEADER", "FICC Header");

	public static final String SECOM = "SECOM";
	
	/**
	 * Its display label reuses the SECOM standard name, so the label and the standard string
	 * change together.
	 */
	public static final SwiftHeaderTrailerType SECOM_HEADER = new SwiftHeaderTrailerType("SECOM_HEADER", SwiftHeaderTrailerType.SECOM);

	public static final String GCC_RTGS = "GCC RTGS";

	public static final SwiftHeaderTrailerType GCC_RTGS_PAYMENT_MESSAGE_HEADER = new SwiftHeaderTrailerType("GCC_RTGS_PAYMENT_MESSAGE_HEADER", "Payment Message");
	
	public static final SwiftHeaderTrailerType GCC_RTGS_REPORTS_HEADER = new SwiftHeaderTrailerType("GCC_RTGS_REPORTS_HEADER", "Reports");
	
	public static final SwiftHeaderTrailerType GCC_RTGS_STATUS_STATEMENT_HEADER = new SwiftHeaderTrailerType("GCC_RTGS_STATUS_STATEMENT_HEADER", "Status And Statement");

	public static final String TARGET2_MT = "TARGET2 MT";
	
	public static final SwiftHeaderTrailerType TARGET2_MT_INPUT_HEADER = new SwiftHeaderTrailerType("TARGET2_MT_INPUT_HEADER", "TARGET2 MT Input");
	
	public static final SwiftHeaderTrailerType TARGET2_MT_OUTPUT_HEADER = new SwiftHeaderTrailerType("TARGET2_MT_OUTPUT_HEADER", "TARGET2 MT Output");
	
	public static final String CHAPS_MT = "CHAPS MT";

	public static final SwiftHeaderTrailerType CHAPS_MT_INPUT_HEADER = new SwiftHeaderTrailerType("CHAPS_MT_INPUT_HEADER", "CHAPS MT Input");

	public static final SwiftHeaderTrailerType CHAPS_MT_OUTPUT_HEADER = new SwiftHeaderTrailerType("CHAPS_MT_OUTPUT_HEADER", "CHAPS MT Output");

	public static final SwiftHeaderTrailerType CHAPS_MT_INPUT_OUTPUT_HEADER = new SwiftHeaderTrailerType("CHAPS_MT_INPUT_OUTPUT_HEADER", "CHAPS MT Input/Output");

	public static final SwiftHeaderTrailerType NO_HEADER = new SwiftHeaderTrailerType("NO_HEADER", "None");

	/**
	 * SwiftFieldsFormat.getHeaderAndTrailerType maps this stored header value to
	 * SWIFT_OUTPUT_HEADER. It is a plain String with no matching constant, so that mapping has to
	 * run before valueOf is tried.
	 */
	public static final String SWIFT_HEADER_OLD = "SWIFT_HEADER";

	/**
	 * Matches standard with exact, case-sensitive equals, so a null standard throws
	 * NullPointerException and any unrecognised name gets the generic SWIFT list, the only one
	 * offering CUSTOM_HEADER. Each call builds a new array and every list includes NO_HEADER.
	 * Example: "TARGET2 MT" yields three entries: TARGET2_MT_INPUT_HEADER,
	 * TARGET2_MT_OUTPUT_HEADER and NO_HEADER.
	 */
	public static SwiftHeaderTrailerType[] getAllowedHeaderTrailerTypes(String standard) {
		SwiftHeaderTrailerType[] headerTrailer = null;
        if (standard.equals(SECOM))	
        	headerTrailer = new SwiftHeaderTrailerType[] {SECOM_HEADER, NO_HEADER} ;
        else if (standard.equals(GCC_RTGS)) 
        	headerTrailer = new SwiftHeaderTrailerType[] {GCC_RTGS_PAYMENT_MESSAGE_HEADER, GCC_RTGS_REPORTS_HEADER, GCC_RTGS_STATUS_STATEMENT_HEADER, NO_HEADER} ;
        else if (standard.equals(TARGET2_MT)) 
        	headerTrailer = new SwiftHeaderTrailerType[] {TARGET2_MT_INPUT_HEADER, TARGET2_MT_OUTPUT_HEADER,  NO_HEADER} ;
        else if (standard.equals(CHAPS_MT)) 
        	headerTrailer = new SwiftHeaderTrailerType[] {CHAPS_MT_INPUT_OUTPUT_HEADER, CHAPS_MT_INPUT_HEADER, CHAPS_MT_OUTPUT_HEADER, NO_HEADER} ;
        else
            headerTrailer = new SwiftHeaderTrailerType[] {SWIFT_INPUT_OUTPUT_HEADER, SWIFT_INPUT_HEADER, SWIFT_OUTPUT_HEADER, NO_HEADER, CUSTOM_HEADER} ;
        return headerTrailer;
	}

	/**
	 * For each standard this returns the first entry of the array getAllowedHeaderTrailerTypes
	 * gives for it, e.g. CHAPS_MT_INPUT_OUTPUT_HEADER for "CHAPS MT". Keep the two branch chains
	 * aligned so the preferred type stays among the allowed ones; matching and null behaviour are
	 * the same as there.
	 */
	public static SwiftHeaderTrailerType getPreferredTrailerTypes(String standard) {
		SwiftHeaderTrailerType headerTrailer = null;
        if (standard.equals(SECOM))	
        	headerTrailer = SwiftHeaderTrailerType.SECOM_HEADER ;
        else if (standard.equals(GCC_RTGS)) 
        	headerTrailer = SwiftHeaderTrailerType.GCC_RTGS_PAYMENT_MESSAGE_HEADER ;
        else if (standard.equals(TARGET2_MT)) 
        	headerTrailer = SwiftHeaderTrailerType.TARGET2_MT_INPUT_HEADER ;
        else if (standard.equals(CHAPS_MT)) 
        	headerTrailer = SwiftHeaderTrailerType.CHAPS_MT_INPUT_OUTPUT_HEADER ;
        else
        	headerTrailer = SwiftHeaderTrailerType.SWIFT_INPUT_OUTPUT_HEADER ;
        return headerTrailer;
	}
	
}
