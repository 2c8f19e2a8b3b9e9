/*
 * Defines four named wrapping modes as singleton constants on the EnumObject base, with lookup by
 * name or by ordinal through one shared class-info object.
 */
package com.ixnodor.transform.design.formula.util;

import com.ixnodor.transform.util.EnumObject;

/**
 * Enum object class WrapOption
 */
public class WrapOption extends EnumObject
{
    private WrapOption(String name, int ordinal)
    {
        super(name, ordinal);
    }
    private WrapOption(String name)
    {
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

    /**
     * Resolves a name such as "DO_NOT_WRAP" through objInfo and casts the result to WrapOption.
     */
    public static WrapOption getValue(String name)
    {
        return (WrapOption)objInfo.valueOf(name);
    }

    public static WrapOption getValue(int ordinal)
    {
        return (WrapOption)objInfo.valueOf(ordinal);
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo()
    {
        return objInfo;
    }

    /**
     * Declared before the constants because static fields initialise in textual order, so objInfo
     * already exists when each constant below is constructed.
     */
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(WrapOption.class);
    public static final WrapOption DO_NOT_WRAP = new WrapOption("DO_NOT_WRAP");
    public static final WrapOption WRAP_IF_LONG = new WrapOption("WRAP_IF_LONG");
    public static final WrapOption CHOP_DOWN_IF_LONG = new WrapOption("CHOP_DOWN_IF_LONG");
    public static final WrapOption ALWAYS_WRAP = new WrapOption("ALWAYS_WRAP");
}
