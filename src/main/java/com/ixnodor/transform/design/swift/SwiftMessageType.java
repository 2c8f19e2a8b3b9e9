/*
 * A type-safe enumeration of three message kinds, User, System and Service, built on EnumObject.
 * All lookups by name or ordinal, and the values and names arrays, come from the one shared
 * EnumClassObjectInfo.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.util.EnumObject;

public class SwiftMessageType extends com.ixnodor.transform.util.EnumObject {
    private SwiftMessageType(String name, int ordinal) {
        super(name, ordinal);
    }
    private SwiftMessageType(String name) {
        super(name);
    }
        
    public static SwiftMessageType [] values() {
        return (SwiftMessageType [])objInfo.values();
    }
    public static String [] names() {
        return objInfo.names();
    }

    public static SwiftMessageType valueOf(String name) {
        return (SwiftMessageType) objInfo.valueOf(name);
    }

    public static SwiftMessageType valueOf(int ordinal) {
        return (SwiftMessageType)objInfo.valueOf(ordinal);
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * Declared ahead of the constants, so it is already assigned when their constructors run
     * during static initialization.
     */
    private static final EnumClassObjectInfo objInfo 
                            = new EnumClassObjectInfo(SwiftMessageType.class);


    
    /**
     * User - MT type
     */
    public static final SwiftMessageType User = new SwiftMessageType("User");

    public static final SwiftMessageType System = new SwiftMessageType("System");
    
    public static final SwiftMessageType Service = new SwiftMessageType("Service");

}
