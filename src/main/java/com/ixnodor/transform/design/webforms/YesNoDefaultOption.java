/*
 * A fixed set of options, Auto, Yes and No, built on EnumObject; lookups by name or ordinal go
 * through one shared class info object.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.util.EnumObject;

public class YesNoDefaultOption extends EnumObject {
    
    /**
     * Static fields initialize in textual order, so this is set before any constant below is
     * built.
     */
    private static final EnumClassObjectInfo objInfo 
        = new EnumClassObjectInfo(YesNoDefaultOption.class);

    public static final YesNoDefaultOption AUTO = new YesNoDefaultOption("Auto"); 
    public static final YesNoDefaultOption YES = new YesNoDefaultOption("Yes");
    public static final YesNoDefaultOption NO = new YesNoDefaultOption("No"); 
    //NOTE:: Any new items should be added at the end of the list.

    private YesNoDefaultOption(String name, int ordinal) {
        super(name, ordinal);
    }

    private YesNoDefaultOption(String name) {
        super(name);
    }
    
    /**
     * Reads the constants from objInfo and casts the result to this type's array.
     */
    public static YesNoDefaultOption[] values() {
        return (YesNoDefaultOption[])objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    /**
     * Looks up a constant by its display name, such as "Yes".
     */
    public static YesNoDefaultOption valueOf(String name) {
        return (YesNoDefaultOption)objInfo.valueOf(name);
    }
    
    /**
     * Looks up a constant by the ordinal that EnumObject gave it.
     */
    public static YesNoDefaultOption valueOf(int ordinal) {
        return (YesNoDefaultOption)objInfo.valueOf(ordinal);
    }
   
    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }
        
}
