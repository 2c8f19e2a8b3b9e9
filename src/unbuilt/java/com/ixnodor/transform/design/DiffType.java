/*
 * Defines the three kinds of difference, NEW, DELETED and MODIFIED, as fixed instances of an
 * EnumObject subclass. The constructors are private, so no other code can create further
 * instances. Lookup by name or ordinal and the values and names lists all go through the shared
 * EnumClassObjectInfo.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

public class DiffType extends EnumObject {

    private static final EnumClassObjectInfo objInfo;
    static {
        Class typeClass = DiffType.class;
        objInfo = new EnumClassObjectInfo(typeClass);
    }

    public static final DiffType NEW = new DiffType("NEW");
    public static final DiffType DELETED = new DiffType("DELETED");
    public static final DiffType MODIFIED = new DiffType("MODIFIED");

    private DiffType(String name, int ordinal) {
        super(name, ordinal);
    }

    private DiffType(String name) {
        super(name);
    }

    public static DiffType[] values() {
        return (DiffType[]) objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static DiffType valueOf(String name) {
        return (DiffType) objInfo.valueOf(name);
    }

    public static DiffType valueOf(int ordinal) {
        return (DiffType) objInfo.valueOf(ordinal);
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }


}
