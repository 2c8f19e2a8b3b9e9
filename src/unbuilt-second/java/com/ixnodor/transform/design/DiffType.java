/*
 * Enum-like type with three constants, NEW, DELETED and MODIFIED, built on EnumObject. The static
 * values, names and valueOf methods delegate to the shared objInfo and cast the result to
 * DiffType. Private constructors keep the set closed to these three.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

public class DiffType extends EnumObject {
    private   DiffType(String name, int ordinal) {
        super(name, ordinal);
    }

    private   DiffType(String name) {
        super(name);
    }

    public static DiffType[] values() {
        return (DiffType[])objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static DiffType valueOf(String name) {
        return (DiffType)objInfo.valueOf(name);
    }

    public static DiffType valueOf(int ordinal) {
        return (DiffType)objInfo.valueOf(ordinal);
    }

    protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * Declared before the constants, so textual-order static initialization assigns it before any
     * of them is constructed.
     */
    private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(DiffType.class);
    public static final DiffType NEW = new  DiffType("NEW");
    public static final DiffType DELETED = new  DiffType("DELETED");
    public static final DiffType MODIFIED = new  DiffType("MODIFIED");
}
