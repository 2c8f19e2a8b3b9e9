/*
 * Defines three named whitespace modes, preserve, replace and collapse, as constants of a
 * class-based enumeration built on EnumObject. Lookups by name or ordinal and the listings of
 * values and names all go through the objInfo held for this class, and the casts in valueOf expect
 * it to return Whitespace instances.
 */
package com.ixnodor.transform.design.validation;

import com.ixnodor.transform.util.EnumObject;

/**
 * Enum Class for White space type
 *
 */
public class Whitespace extends EnumObject
{
    private Whitespace(String name, int ordinal) {
        super(name, ordinal);
    }

    private Whitespace(String name) {
        super(name);
    }

    public static Object[] values()
    {
        return objInfo.values();
    }

    public static String[] names()
    {
        return objInfo.names();
    }

    public static Whitespace valueOf(String name)
    {
        return (Whitespace) objInfo.valueOf(name);
    }

    public static Whitespace valueOf(int ordinal) {
        return (Whitespace) objInfo.valueOf(ordinal);
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    // must be initialized before the constants below
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(Whitespace.class);

    /**
     * Each constant uses the name-only constructor and leaves any ordinal to the superclass.
     */
    public static final Whitespace preserve = new Whitespace("preserve");
	public static final Whitespace replace = new Whitespace("replace");
	public static final Whitespace collapse = new Whitespace("collapse");
}
