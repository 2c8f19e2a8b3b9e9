/*
 * Defines the kinds of service element as EnumObject constants built through
 * registerServiceElement. That method creates a new instance only when the shared objInfo registry
 * does not already contain the name; otherwise it returns the registered instance. Lookups by name
 * or ordinal, and the values and names arrays, all delegate to that registry.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

public class ServiceElementType extends EnumObject {

    /**
     * Must stay above the constants: their initializers call registerServiceElement, which reads
     * objInfo, and static fields are initialized in textual order.
     */
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(
        ServiceElementType.class);
    public static final ServiceElementType EXTERNAL_MESSAGE = registerServiceElement("External Message");
    public static final ServiceElementType BATCH_MESSAGE = registerServiceElement("Batch Message");
    public static final ServiceElementType INTERNAL_MESSAGE = registerServiceElement("Internal Message");
    public static final ServiceElementType MAPPING = registerServiceElement("Mapping");
    public static final ServiceElementType MESSAGE_FLOW = registerServiceElement("Message Flow");
    public static final ServiceElementType PERSISTENCE_MANAGER = registerServiceElement("Persistence Manager");
    
    public ServiceElementType(String name, int ordinal) {
        super(name, ordinal);
    }

    public ServiceElementType(String name) {
        super(name);
    }

    public static ServiceElementType[] values() {
        return (ServiceElementType[])objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static ServiceElementType valueOf(String name) {
        return (ServiceElementType)objInfo.valueOf(name);
    }

    public static ServiceElementType valueOf(int ordinal) {
        return (ServiceElementType)objInfo.valueOf(ordinal);
    }

    public static ServiceElementType registerServiceElement( String elementType)  {
        if ( !objInfo.contains(elementType)) {
            return new ServiceElementType( elementType );
        } else {
            return valueOf(elementType);
        }
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }
}
