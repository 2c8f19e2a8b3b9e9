/*
 * Closed set of four padding choices with ordinals 0 to 3, each carrying a name and a separate
 * display name, with lookups delegated to the objInfo registry.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.util.EnumObject;

public class PaddingOption extends EnumObject {

    /**
     * Shown by getPaddingText and therefore by diff, while toString returns the name.
     * ZEROS_PADDING is named "Zeros" but displayed as "Zeros (Space for Null Fields)".
     * ZEROS_PADDING_WITH_NULL is named "Zeros(Null)" but displayed as "Zeros".
     */
    private String displayName;
    
    private PaddingOption(String name, String displayName, int ordinal){
        super(name,ordinal);
        this.displayName = displayName;
    }

    public static PaddingOption[] values() {
        return (PaddingOption[])objInfo.values();
    }
    
    public String getDisplayName() {
        return displayName;
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static PaddingOption valueOf(String name) {
        return (PaddingOption)objInfo.valueOf(name);
    }

    public static PaddingOption valueOf(String name, PaddingOption defaultValue) {
        return (PaddingOption)objInfo.valueOf(name, defaultValue);
    }

    public static PaddingOption valueOf(int ordinal) {
        return (PaddingOption)objInfo.valueOf(ordinal);
    }

    public String toString() {
        return getName();
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }    
    
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(
            PaddingOption.class);

    public static final PaddingOption DEFAULT_PADDING = new PaddingOption("Default", "Default", 0);
    public static final PaddingOption SPACE_PADDING = new PaddingOption("Space", "Space", 1);
    public static final PaddingOption ZEROS_PADDING = new PaddingOption("Zeros", "Zeros (Space for Null Fields)", 2);
    public static final PaddingOption ZEROS_PADDING_WITH_NULL = new PaddingOption("Zeros(Null)", "Zeros", 3);
}
