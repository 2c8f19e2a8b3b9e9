package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

/**
 * Shared constants compared by identity, like other EnumObject subclasses.
 */
public class DiffType extends EnumObject {
    // must be initialized before the enumeration constants below
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(
        DiffType.class);

    /**
     * DiffHelper reports NEW when only the first value is absent and DELETED when only the second
     * is, and only when primary is set.
     */
    public static final DiffType NEW = new DiffType("NEW");
    public static final DiffType DELETED = new DiffType("DELETED");
    public static final DiffType MODIFIED = new DiffType("MODIFIED");
    /**
     * DiffHelper never produces CONFLICT; it only reports NEW, DELETED and MODIFIED.
     */
    public static final DiffType CONFLICT = new DiffType("CONFLICT");

    /**
     * Creates a EnumObject with the specified name and ordinal.
     * 
     * @param name name of the EnumObject
     * @param ordinal ordinal of this EnumObject
     */
    private DiffType(String name, int ordinal) {
        super(name, ordinal);
    }

    /**
     * Creates a EnumObject with the specified name and assigns ordinal.
     * 
     * @param name name of the EnumObject
     */
    private DiffType(String name) {
        super(name);
    }

    /**
     * Returns all enumeration objects of this class
     * 
     * @return enumeration objects of this class
     */
    public static DiffType[] values() {
        return (DiffType[])objInfo.values();
    }

    /**
     * Returns names of this enumeration class
     * 
     * @return names of this enumeration class
     */
    public static String[] names() {
        return objInfo.names();
    }

    /**
     * Returns an enumeration object for the specified name
     * 
     * @param name name of the enumeration object sought for
     * @return enumeration object for the specified name
     */
    public static DiffType valueOf(String name) {
        return (DiffType)objInfo.valueOf(name);
    }

    /**
     * Returns an enumeration object for the specified ordinal
     * 
     * @param ordinal ordinal of the enumeration object sought for
     * @return enumeration object for the specified ordinal
     */
    public static DiffType valueOf(int ordinal) {
        return (DiffType)objInfo.valueOf(ordinal);
    }

    /**
     * To get an EnumClassObjectInfo of the specified EnumObject.
     * 
     * @return EnumClassObjectInfo of the specified EnumObject
     */
    @SuppressWarnings("unchecked")
    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }
}
