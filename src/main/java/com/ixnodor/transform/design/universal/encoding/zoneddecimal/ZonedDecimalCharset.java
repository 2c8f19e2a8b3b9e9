package com.ixnodor.transform.design.universal.encoding.zoneddecimal;

import com.ixnodor.transform.util.EnumObject;

/**
 * Zoned decimal charsets as an EnumObject enumeration. objInfo must stay declared above the
 * constants: static fields initialize in textual order, so getEnumClassObjectInfo returns null
 * while any constant built before objInfo is being constructed.
 */
public class ZonedDecimalCharset extends EnumObject {

	/** oject info */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(ZonedDecimalCharset.class);

	/** EBCDIC */
	public static final ZonedDecimalCharset EBCDIC = new ZonedDecimalCharset("EBCDIC");

	/** ASCII */
	public static final ZonedDecimalCharset ASCII = new ZonedDecimalCharset("ASCII");

	/** MODIFIED_ASCII */
	public static final ZonedDecimalCharset MODIFIED_ASCII = new ZonedDecimalCharset("MODIFIED_ASCII");

	/**
	 * Constructor
	 * 
	 * @param name
	 *            name of charset
	 * @param ordinal
	 *            ordinal of charset
	 */
	protected ZonedDecimalCharset(String name, int ordinal) {
		// This constructor leaves displayName null, so getDisplayName returns null for charsets
		// built through it.
		super(name, ordinal);
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            name of charset
	 */
	protected ZonedDecimalCharset(String name) {
		super(name);
		// The display name falls back to the internal name, so EBCDIC, ASCII and MODIFIED_ASCII
		// display as their names.
		this.displayName = name;
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            name of charset
	 * @param displayName
	 *            display name of charset
	 */
	protected ZonedDecimalCharset(String name, String displayName) {
		super(name);
		this.displayName = displayName;
	}

	/**
	 * Get values
	 * 
	 * @return list of Charsets
	 */
	public static ZonedDecimalCharset[] values() {
		return (ZonedDecimalCharset[]) objInfo.values();
	}

	/**
	 * Get names
	 * 
	 * @return list of names
	 */
	public static String[] names() {
		return objInfo.names();
	}

	/**
	 * Get value of charset by name
	 * 
	 * @param name
	 *            name of charset
	 * @return charset corresponding to specified name
	 */
	public static ZonedDecimalCharset valueOf(String name) {
		return (ZonedDecimalCharset) objInfo.valueOf(name);
	}

	/**
	 * Get value of charset by id
	 * 
	 * @param ordinal
	 *            id of charset
	 * @return charset corresponding to specified id
	 */
	public static ZonedDecimalCharset valueOf(int ordinal) {
		return (ZonedDecimalCharset) objInfo.valueOf(ordinal);
	}

	/**
	 * Getter for display name
	 * 
	 * @return display name of charset
	 */
	public String getDisplayName() {
		return (displayName);
	}

	/**
	 * Getter for object info
	 * 
	 * @return object info of charset
	 */
	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	/** display name */
	private String displayName;

}
