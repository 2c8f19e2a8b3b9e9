package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

/**
 * Kinds of relation carried by RelationMessage; Depends is the only one defined here.
 */
public class RelationType extends com.ixnodor.transform.util.EnumObject
{
    private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo( DiffType.class );

    private RelationType(java.lang.String name, int ordinal)
    {
        super( name, ordinal );
    }

    private RelationType(java.lang.String name)
    {
        super( name );
    }

    public static DiffType[] values()
    {
        return (DiffType[]) objInfo.values();
    }

    public static java.lang.String[] names()
    {
        return objInfo.names();
    }

    public static DiffType valueOf( java.lang.String name )
    {
        return (DiffType) objInfo.valueOf( name );
    }

    public static DiffType valueOf( int ordinal )
    {
        return (DiffType) objInfo.valueOf( ordinal );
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
