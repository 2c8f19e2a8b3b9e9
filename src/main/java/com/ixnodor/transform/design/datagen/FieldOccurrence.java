/*
 * Enumeration of how often a field appears in generated data: Default, Mandatory, Optional and
 * Never. values, names and both forms of valueOf delegate to the shared objInfo registry, looking
 * up by name or by ordinal.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.util.EnumObject;

public class FieldOccurrence extends EnumObject {
    
    private FieldOccurrence(String name) {
        super(name);
    }
    
    public static FieldOccurrence[] values() {
        return (FieldOccurrence[])objInfo.values();
    }
    public static String[] names() {
        return objInfo.names();
    }
    public static FieldOccurrence valueOf(String name) {
        return (FieldOccurrence)objInfo.valueOf(name);
    }
    
    public static FieldOccurrence valueOf(int ordinal) {
        return (FieldOccurrence)objInfo.valueOf(ordinal);
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }
    /**
     * Must stay above the constants. Static fields initialize in textual order, so declaring it
     * below them would leave it null while they are built.
     */
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(FieldOccurrence.class);
    
    
    public static final FieldOccurrence DEFAULT = new FieldOccurrence("Default");
    public static final FieldOccurrence MANDATORY = new FieldOccurrence("Mandatory");
    public static final FieldOccurrence OPTIONAL = new FieldOccurrence("Optional");
    public static final FieldOccurrence NEVER = new FieldOccurrence("Never");
    
}
