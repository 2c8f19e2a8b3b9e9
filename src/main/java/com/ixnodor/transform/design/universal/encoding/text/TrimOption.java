/*
 * Enum-style set of five trim choices built on EnumObject; each lookup by name or ordinal, and the
 * values and names lists, are delegated to the single objInfo registry.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.util.EnumObject;

public class TrimOption extends EnumObject {
    public static TrimOption[] values() {
        return (TrimOption[]) objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static TrimOption valueOf(String name) {
        return (TrimOption) objInfo.valueOf(name);
    }

    public static TrimOption valueOf(String name, TrimOption defaultValue) {
        return (TrimOption) objInfo.valueOf(name, defaultValue);
    }

    public static TrimOption valueOf(int ordinal) {
        return (TrimOption) objInfo.valueOf(ordinal);
    }

    private TrimOption(String name, int ordinal) {
        super(name, ordinal);
    }

    /**
     * Returns the display name, such as "Trim Both Ends", rather than a constant identifier.
     */
    public String toString() {

        return getName();
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * Declared above the constants: static initializers run in text order, so objInfo is already
     * assigned when each constant's constructor runs.
     */
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(TrimOption.class);

    /**
     * Ordinals run from 0 to 4 in declaration order, and each name is human-readable text
     * containing spaces.
     */
    public static final TrimOption DEFAULT_TRIM_OPTION = new TrimOption("Default", 0);
    public static final TrimOption DO_NOT_TRIM = new TrimOption("Do Not Trim", 1);
    public static final TrimOption TRIM_BOTH_ENDS = new TrimOption("Trim Both Ends", 2);
    public static final TrimOption TRIM_LEFT = new TrimOption("Trim Left", 3);
    public static final TrimOption TRIM_RIGHT = new TrimOption("Trim Right", 4);


}
