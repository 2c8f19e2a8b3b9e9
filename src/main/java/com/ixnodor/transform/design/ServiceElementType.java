/*
 * Extensible enumeration of service element kinds backed by a shared EnumClassObjectInfo registry,
 * which the static values, names and valueOf lookups read. Six predefined kinds are created
 * through registerServiceElement, and callers may register further names at runtime the same way.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

public class ServiceElementType extends EnumObject {

	public ServiceElementType(String name, int ordinal) {
		super(name, ordinal);
	}

	public ServiceElementType(String name) {
		super(name);
	}

	/**
	 * The cast succeeds only if objInfo.values() returns an array whose runtime component type is
	 * ServiceElementType.
	 */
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

	/**
	 * Returns the instance objInfo already holds for this name, otherwise builds a new one; for
	 * example, once "Mapping" is known to objInfo, a second call with "Mapping" yields MAPPING
	 * through valueOf rather than a new object.
	 */
	public static ServiceElementType registerServiceElement(String elementType) {
		if ( !objInfo.contains(elementType) ) 
			return new ServiceElementType(elementType);
		return valueOf(elementType);
	}

	protected EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	// must be initialized before the constants below
	private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(ServiceElementType.class);

	public static final ServiceElementType EXTERNAL_MESSAGE = registerServiceElement( "External Message" );
	public static final ServiceElementType BATCH_MESSAGE = registerServiceElement("Batch Message");
	public static final ServiceElementType INTERNAL_MESSAGE = registerServiceElement("Internal Message");
	public static final ServiceElementType MAPPING = registerServiceElement("Mapping");
	public static final ServiceElementType MESSAGE_FLOW = registerServiceElement("Message Flow");
	public static final ServiceElementType PERSISTENCE_MANAGER = registerServiceElement("Persistence Manager");
}
