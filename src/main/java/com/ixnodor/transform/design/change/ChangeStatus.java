/*
 * Defines the three fixed change statuses as a type-safe enumeration on EnumObject. Lookup by name
 * or ordinal and the list of all values come from one shared class-info object. objInfo is
 * declared above the constants, and Java runs static initializers in order, so it is already set
 * when each constant is built.
 */
package com.ixnodor.transform.design.change;

import com.ixnodor.transform.util.EnumObject;

public class ChangeStatus extends EnumObject
{

    // Private List
    private static final EnumClassObjectInfo objInfo =
        new EnumClassObjectInfo(ChangeStatus.class);

    // Member List
    public final static ChangeStatus TODO = new ChangeStatus("To Do");
    public final static ChangeStatus IN_PROGRESS = new ChangeStatus("In Progress");
    public final static ChangeStatus COMPLETED = new ChangeStatus("Completed");

    // Constructors
    private ChangeStatus(String enumName, int ordinal)
    {
        // Not used by the three constants below; they take the name-only constructor.
        super(enumName, ordinal);
    }

    private ChangeStatus(String enumName)
    {
        super(enumName);
    }

    // Utility methods
    public static ChangeStatus[] values()
    {
        // The array comes from the shared class info and is cast to this type.
        return (ChangeStatus[]) objInfo.values();
    }

    public static String[] names()
    {
        return objInfo.names();
    }

    public static ChangeStatus valueOf(String enumName)
    {
        return (ChangeStatus) objInfo.valueOf(enumName);
    }

    public static ChangeStatus valueOf(int ordinal)
    {
        return (ChangeStatus) objInfo.valueOf(ordinal);
    }

    /**
     * Hands the superclass this class's shared info, the same object the static lookups use.
     */
    protected EnumClassObjectInfo getEnumClassObjectInfo()
    {
        return objInfo;
    }

}
