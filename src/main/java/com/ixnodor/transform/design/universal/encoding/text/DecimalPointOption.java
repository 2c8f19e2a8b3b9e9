/*
 * Fixed set of four decimal point choices with ordinals 0 to 3. Each is built once as a constant
 * holding a name, an ordinal and the character written for it. Lookups by name or ordinal delegate
 * to the objInfo registry.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.util.EnumObject;

public class DecimalPointOption extends EnumObject {

    /**
     * Default and None both carry char 0, so getCharValue cannot tell them apart; compare the
     * instances instead.
     */
    private char val;

    private DecimalPointOption(String name,int ordinal, char val){
        super(name,ordinal);
        this.val = val;
    }

    public static DecimalPointOption[] values() {
        return (DecimalPointOption[])objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static DecimalPointOption valueOf(String name) {
        return (DecimalPointOption)objInfo.valueOf(name);
    }

    public static DecimalPointOption valueOf(String name, DecimalPointOption defaultValue) {
        return (DecimalPointOption)objInfo.valueOf(name, defaultValue);
    }

    public static DecimalPointOption valueOf(int ordinal) {
        return (DecimalPointOption)objInfo.valueOf(ordinal);
    }

    public char getCharValue(){
        return val;
    }
    
    public String toString() {
        return getName();
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }    
    
    /**
     * Static fields initialize in textual order, so objInfo is set before the constants below are
     * built and getEnumClassObjectInfo returns it during their construction.
     */
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(
            DecimalPointOption.class);

    public static final DecimalPointOption DEFAULT_DECIMAL_POINT_OPTION = new DecimalPointOption("Default", 0, (char)0);
    public static final DecimalPointOption DOT_DECIMAL_POINT = new DecimalPointOption("Dot", 1, '.');
    public static final DecimalPointOption NO_DECIMAL_POINT = new DecimalPointOption("None", 2, (char)0);
    public static final DecimalPointOption COMMA_DECIMAL_POINT = new DecimalPointOption("Comma", 3, ',');
    
}
