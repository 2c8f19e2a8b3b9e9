/*
 * A typesafe enumeration of service element kinds built on EnumObject, with six named constants.
 * The static values, names and valueOf lookups all delegate to the shared objInfo registry for
 * this class.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

// ServiceElementType is implemented as a type safe constant

public class ServiceElementType extends EnumObject {

    public ServiceElementType(String name, int ordinal) {
        super(name, ordinal);
    }

    public ServiceElementType(String name) {
        super(name);
    }

    public static ServiceElementType[] values() {
        return (ServiceElementType[]) objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static ServiceElementType valueOf(String name) {
        return (ServiceElementType) objInfo.valueOf(name);
    }

    public static ServiceElementType valueOf(int ordinal) {
        return (ServiceElementType) objInfo.valueOf(ordinal);
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * Declared before the constants because static fields are initialized in textual order, so
     * objInfo is already non-null when each constant is constructed.
     */
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(ServiceElementType.class);
    /**
     * Each constant is created with the one-argument constructor, giving only its display name.
     */
    public static final ServiceElementType EXTERNAL_MESSAGE = new ServiceElementType("External Message");
    public static final ServiceElementType BATCH_MESSAGE = new ServiceElementType("Batch Message");
    public static final ServiceElementType INTERNAL_MESSAGE = new ServiceElementType("Internal Message");
    public static final ServiceElementType MAPPING = new ServiceElementType("Mapping");
    public static final ServiceElementType MESSAGE_FLOW = new ServiceElementType("Message Flow");
    public static final ServiceElementType PERSISTENCE_MANAGER = new ServiceElementType("Persistence Manager");

}
