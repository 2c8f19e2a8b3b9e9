/*
 * Defines three named read/write states as singleton instances of an EnumObject subclass. The
 * static lookup methods delegate to one EnumClassObjectInfo built for this class, and the
 * superclass reaches the same object through getEnumClassObjectInfo.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

/**
 * Enumeration for defining various states of element.
 *
 */
public class ReadWriteEnum extends com.ixnodor.transform.util.EnumObject
{
    /**
     * Declared above the constants because static fields initialize in textual order, so objInfo
     * is already non-null when READ, READ_WRITE and INHERITED are constructed.
     */
    private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo( ReadWriteEnum.class );

    private ReadWriteEnum(java.lang.String name, int ordinal)
    {
        super( name, ordinal );
    }

    private ReadWriteEnum(java.lang.String name)
    {
        super( name );
    }

    public static ReadWriteEnum[] values()
    {
        return (ReadWriteEnum[]) objInfo.values();
    }

    public static java.lang.String[] names()
    {
        return objInfo.names();
    }

    public static ReadWriteEnum valueOf( java.lang.String name )
    {
        return (ReadWriteEnum) objInfo.valueOf( name );
    }

    public static ReadWriteEnum valueOf( int ordinal )
    {
        return (ReadWriteEnum) objInfo.valueOf( ordinal );
    }

    protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo()
    {
        return objInfo;
    }

	/**
	 * Read Only
	 */
	public static final ReadWriteEnum READ = new ReadWriteEnum( "read" );
	
	/**
	 * Read Write
	 */
    public static final ReadWriteEnum READ_WRITE = new ReadWriteEnum( "read-write" );
	
	/**
	 * Inherited -- Unknown, determined by first parent that has a state.
	 */
    public static final ReadWriteEnum INHERITED = new ReadWriteEnum( "inherited" );
}
