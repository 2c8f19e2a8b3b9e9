/*
 * Defines three section kinds, Sequence, Choice and All, as EnumObject constants, and hands name
 * and ordinal lookups to one static EnumClassObjectInfo.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.util.EnumObject;

/**
 * Indicates the type of the section.
 */
public class SectionType extends EnumObject{
    
    private SectionType(String name , int ordinal) {
        super(name , ordinal);
    }

    private SectionType(String name) {
        super(name);
    }

    public static Object[] getValues() {
        return objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static SectionType valueOf(String name) {
        return (SectionType) objInfo.valueOf(name);
    }

    public static SectionType valueOf(int ordinal) {
        return (SectionType)objInfo.valueOf(ordinal);
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }
    /**
     * Declared before the constants, and static initializers run in textual order, so this field
     * is already set when the constant constructors below run.
     */
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(SectionType.class);

    public final static SectionType SEQUENCE = new SectionType("Sequence");

    public final static SectionType CHOICE = new SectionType("Choice");

    public final static SectionType ALL = new SectionType("All");

}
