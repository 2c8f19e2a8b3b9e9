/*
 * Builds an enum-like set of relation kinds on EnumObject. One shared class-info object answers
 * every lookup (values, names, valueOf by name or ordinal), and getEnumClassObjectInfo hands that
 * same object to the base class.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

/**
 * Kinds of relation carried by RelationMessage; Depends is the only one defined here.
 */
public class RelationType extends com.ixnodor.transform.util.EnumObject
{
    /**
     * Declared above Depends, so it is already set when that constant's constructor runs.
     */
    private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo( RelationType.class );

    private RelationType(java.lang.String name, int ordinal)
    {
        super( name, ordinal );
    }

    private RelationType(java.lang.String name)
    {
        super( name );
    }

    public static RelationType[] values()
    {
        // The cast succeeds only if the returned array's runtime type is RelationType[]; otherwise
        // it throws ClassCastException.
        return (RelationType[]) objInfo.values();
    }

    public static java.lang.String[] names()
    {
        return objInfo.names();
    }

    public static RelationType valueOf( java.lang.String name )
    {
        return (RelationType) objInfo.valueOf( name );
    }

    public static RelationType valueOf( int ordinal )
    {
        return (RelationType) objInfo.valueOf( ordinal );
    }

    protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo()
    {
        return objInfo;
    }

    /**
     * Built from a name only, like the ReadWriteEnum constants.
     */
    public static final RelationType Depends = new RelationType( "Depends" );
}
