/*
 * Enumeration of SWIFT message kinds built on EnumObject, with three constants: User, System and
 * Service. Lookups by name or ordinal are delegated to one shared EnumClassObjectInfo.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.util.EnumObject;

public class SwiftMessageType extends EnumObject{


    private SwiftMessageType(String name, int ordinal){
    	super(name, ordinal);
    }
    private SwiftMessageType(String name){
    	super(name);
    }

    private final static EnumClassObjectInfo objInfo = new EnumClassObjectInfo(SwiftMessageType.class);

    public static final SwiftMessageType User = new SwiftMessageType("User");
    public static final SwiftMessageType System = new SwiftMessageType("System");
    public static final SwiftMessageType Service = new SwiftMessageType("Service");
    
    /**
     * Each lookup delegates to objInfo and casts the result back to SwiftMessageType.
     */
    public static SwiftMessageType[] values() { 
    		return (SwiftMessageType[])objInfo.values();
    	}
    public static String[] names() {
		return objInfo.names();
	}
    public static SwiftMessageType valueOf(String name) {
		return (SwiftMessageType)objInfo.valueOf(name);
	}
    public  static SwiftMessageType valueOf(int ordinal){
		return (SwiftMessageType)objInfo.valueOf(ordinal);
	}
	

	/**
	 * Hands the shared objInfo to the EnumObject base.
	 */
	protected EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}
   
}
