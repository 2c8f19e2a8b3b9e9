/*
 * Type-safe enumeration of handler states built on EnumObject: INITIALIZING, RUNNING, ERROR and
 * STOPPED. Lookup by name or ordinal and listing of values and names all go through the shared
 * class info object.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.util.EnumObject;

public class HandlerStatus extends EnumObject {
	/**
	 * Declared before the constants, so it is already initialized when their constructors run
	 * during static initialization.
	 */
	private static final EnumObject.EnumClassObjectInfo objInfo =
		new EnumObject.EnumClassObjectInfo(HandlerStatus.class);

	public static final HandlerStatus INITIALIZING =
		new HandlerStatus("Initializing");
	public static final HandlerStatus RUNNING = new HandlerStatus("Running");
	public static final HandlerStatus ERROR = new HandlerStatus("Error");
	public static final HandlerStatus STOPPED = new HandlerStatus("Stopped");

	private HandlerStatus(String name, int ordinal) {
		super(name, ordinal);
	}

	private HandlerStatus(String name) {
		super(name);
	}

	/**
	 * The array returned by the shared info object is cast to HandlerStatus[].
	 */
	public static HandlerStatus[] values() {
		return (HandlerStatus[]) objInfo.values();
	}

	public static String[] names() {
		return objInfo.names();
	}

	public static HandlerStatus valueOf(String name) {
		return (HandlerStatus) objInfo.valueOf(name);
	}

	public static HandlerStatus valueOf(int ordinal) {
		return (HandlerStatus) objInfo.valueOf(ordinal);
	}

	protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
		return objInfo;
	}

}
