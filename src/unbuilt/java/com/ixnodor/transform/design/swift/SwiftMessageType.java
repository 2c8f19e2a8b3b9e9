/*
 * Declares the three message kinds User, System and Service as EnumObject constants, looked up
 * through one shared objInfo; SwiftFieldsFormat defaults to User and refreshes system fields from
 * the dictionary only for the other two.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.util.EnumObject;

public class SwiftMessageType extends EnumObject {

	private SwiftMessageType(String name, int ordinal) {
		super(name, ordinal);
	}

	private SwiftMessageType(String name){
		super(name);
	}

	public static SwiftMessageType[] values() {
		return (SwiftMessageType[]) objInfo.values();
	}
	public static String[] names() {
		return objInfo.names();
	}

	public static SwiftMessageType valueOf(String name) {
		return (SwiftMessageType) objInfo.valueOf(name);
	}

	public static SwiftMessageType valueOf(int ordinal) {
		return (SwiftMessageType) objInfo.valueOf(ordinal);		
	}

	protected com.ixnodor.transform.util.EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

	/**
	 * Declared above the constants because static fields initialize in order; placed below them it
	 * would be null while they are built.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(SwiftMessageType.class);

	public static final SwiftMessageType User = new SwiftMessageType("User");

	public static final SwiftMessageType System = new SwiftMessageType("System");

	public static final SwiftMessageType Service = new SwiftMessageType("Service");
}
