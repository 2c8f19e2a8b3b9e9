/*
 * Closed set of three justification choices, Default, Left and Right, with ordinals 0 to 2, each
 * created once here. The private constructor stops other classes from making more, and
 * ASCIIEncodingOption compares these values with ==. Lookups by name or ordinal delegate to the
 * objInfo registry.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.util.EnumObject;

public class JustificationOption extends EnumObject {

    private JustificationOption(String name,int ordinal){
        super(name,ordinal);
    }

    public static JustificationOption[] values() {
        return (JustificationOption[])objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static JustificationOption valueOf(String name) {
        return (JustificationOption)objInfo.valueOf(name);
    }

    public static JustificationOption valueOf(String name, JustificationOption defaultValue) {
        return (JustificationOption)objInfo.valueOf(name, defaultValue);
    }

    public static JustificationOption valueOf(int ordinal) {
        return (JustificationOption)objInfo.valueOf(ordinal);
    }

    public String toString() {
        return getName();
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }    
    
    /**
     * Declared before the constants, so the registry exists when each one is built; static fields
     * initialize in textual order.
     */
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(
            JustificationOption.class);

    public static final JustificationOption DEFAULT_JUSTIFICATION = 
        new JustificationOption("Default", 0);
    
    public static final JustificationOption LEFT_JUSTIFICATION = 
        new JustificationOption("Left", 1);
    
    public static final JustificationOption RIGHT_JUSTIFICATION = 
        new JustificationOption("Right", 2);
    
}
