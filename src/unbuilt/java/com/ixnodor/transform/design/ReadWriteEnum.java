/*
 * Fixed enumeration of three access modes, read, read-write and inherited, tied to an
 * EnumClassObjectInfo that the static values, names and valueOf lookups query. The constructors
 * are private, so no other class can create further modes.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

public class ReadWriteEnum extends EnumObject
{ 
	private ReadWriteEnum(String name, int ordinal)
	{
		super(name, ordinal);
	}

	private ReadWriteEnum(String name)
	{
		super(name);
	}

	public static ReadWriteEnum[] values()
	{
		return (ReadWriteEnum[]) objInfo.values();
	}

	public static String[] names()
	{
		return objInfo.names();
	}

	public static ReadWriteEnum valueOf(String name)
	{
		return (ReadWriteEnum) objInfo.valueOf(name);
	}

	public static ReadWriteEnum valueOf(int ordinal)
	{
		return (ReadWriteEnum) objInfo.valueOf(ordinal);
	}

	protected EnumClassObjectInfo getEnumClassObjectInfo()
	{
		return objInfo;
	}

	// must be initialized before the constants below
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(ReadWriteEnum.class);

	/**
	 * Each constant calls the constructor directly, with no registry check of the kind
	 * ServiceElementType.registerServiceElement performs.
	 */
	public static final ReadWriteEnum READ = new ReadWriteEnum("read");
	public static final ReadWriteEnum READ_WRITE = new ReadWriteEnum("read-write");
	public static final ReadWriteEnum INHERITED = new ReadWriteEnum("inherited");
}
