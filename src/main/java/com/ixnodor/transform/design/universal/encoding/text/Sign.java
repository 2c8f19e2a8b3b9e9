/*
 * Five sign-handling choices (optional, mandatory, separate leading, separate trailing and
 * unsigned), each created once by name. valueOf by name or ordinal delegates to the objInfo
 * registry.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.util.EnumObject;

public class Sign extends EnumObject {

    private Sign(String name,int ordinal){
        super(name,ordinal);
    }

    private Sign(String name){
        super(name);
    }

    public static Sign[] values() {
        return (Sign[])objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static Sign valueOf(String name) {
        return (Sign)objInfo.valueOf(name);
    }

    public static Sign valueOf(int ordinal) {
        return (Sign)objInfo.valueOf(ordinal);
    }
	
	protected EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}	
	
	private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(
            Sign.class);

	/**
	 * These lowercase strings with spaces, such as "separate leading", are the names each constant
	 * passes to EnumObject.
	 */
	public static final Sign OPTIONAL = new Sign("optional");
	public static final Sign MANDATORY = new Sign("mandatory");
	public static final Sign SEPARATE_LEADING = new Sign("separate leading");
	public static final Sign SEPARATE_TRAILING = new Sign("separate trailing");
	public static final Sign UNSIGNED = new Sign("unsigned");	
	
}
