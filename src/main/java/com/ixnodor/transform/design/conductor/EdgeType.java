package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.util.EnumObject;

/**
 * Represents a edge type enumeration object.
 *
 */
public class EdgeType extends EnumObject
{
    /**
     * Two construction forms: one with an explicit ordinal value and one with the name only.
     */
    private EdgeType( String name, int ordinalVal )
    {
        super( name, ordinalVal );
    }

    private EdgeType( String name )
    {
        super( name );
    }

    /**
     * Returns all possible values of this enumeration class.
     *
     * @return The array of values.
     */
    public static EdgeType[] values()
    {
        // The cast relies on objInfo having been created for EdgeType.class.
        return (EdgeType[])objInfo.values();
    }

    /**
     * Returns a String array of value names of this enumeration class.
     *
     * @return The array of value names.
     */
    public static String[] names()
    {
        return objInfo.names();
    }

    /**
     * Returns a enumeration object for a specified value name of this class.
     *
     * @param name The value name.
     * @return The enumeration object that represents the value name.
     */
    public static EdgeType valueOf( String name )
    {
        return (EdgeType)objInfo.valueOf( name );
    }

    /**
     * Returns a enumeration object for a specified integer value of
     * this class.
     *
     * @param value The integer value.
     * @return The enumeration object that represents the integer value.
     */
    public static EdgeType valueOf( int value )
    {
        return (EdgeType)objInfo.valueOf( value );
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo()
    {
        return objInfo;
    }

// for the entire enumeration class.
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo( EdgeType.class );

// the enumeration constants.

    public static final EdgeType DIRECT = new EdgeType("DIRECT");
    /**
     * The constants are declared after objInfo, so it is already initialized when they are
     * constructed. Static initializers run in textual order.
     */
    public static final EdgeType ELBOW = new EdgeType("ELBOW");
}
