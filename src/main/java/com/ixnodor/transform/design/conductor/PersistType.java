/*
 * Defines the three persist modes as fixed instances of an EnumObject subclass, with listing and
 * lookup by name or ordinal delegated to the shared class info object; the private constructors
 * keep the set closed to these constants.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.util.EnumObject;

/**
 * Contains a list of PersistType objects that is similar to an enum construct
 * in Java 5.0
 */

public class PersistType extends EnumObject {

    private PersistType(String name, int ordinal) {
        super(name, ordinal);
    }

    private PersistType(String name) {
        super(name);
    }

    public static PersistType[] values() {
        return (PersistType[]) objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static PersistType valueOf(String name) {
        return (PersistType) objInfo.valueOf(name);
    }

    public static PersistType valueOf(int ordinal) {
        return (PersistType) objInfo.valueOf(ordinal);
    }

    protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * Declared above the constants, so static initialization sets it before any of them is
     * constructed.
     */
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(PersistType.class);

    public static final PersistType PERSIST = new PersistType("Persist");

    public static final PersistType UPDATE = new PersistType("Update");

    public static final PersistType PERSIST_OR_UPDATE = new PersistType("Persist or Update");
}
