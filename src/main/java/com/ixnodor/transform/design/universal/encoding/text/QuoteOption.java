/*
 * Closed set of four quoting choices built with names only, no ordinal, and looked up through the
 * objInfo registry. The one-argument valueOf turns an empty name into QUOTE_DEFAULT before it asks
 * the registry.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.util.EnumObject;
import com.ixnodor.transform.util.StringUtils;

public class QuoteOption  extends EnumObject {
	

    private QuoteOption(String name){
        super(name);
    }

    public static QuoteOption[] values() {
        return (QuoteOption[])objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static QuoteOption valueOf(String name) {
    	// Only this overload has the empty-name shortcut; valueOf(name, defaultValue) goes
    	// straight to the registry.
    	if (StringUtils.isEmpty(name)) {
    		return QUOTE_DEFAULT;
    	}
        return (QuoteOption)objInfo.valueOf(name);
    }

    public static QuoteOption valueOf(String name, QuoteOption defaultValue) {
        return (QuoteOption)objInfo.valueOf(name, defaultValue);
    }

    public static QuoteOption valueOf(int ordinal) {
        return (QuoteOption)objInfo.valueOf(ordinal);
    }
    
    
    public String toString() {
        return getName();
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }    
    
    /**
     * Initialized before the constants below, since static fields run in textual order.
     */
    private static final EnumClassObjectInfo objInfo = new EnumClassObjectInfo(
            QuoteOption.class);

    
    public static final QuoteOption QUOTE_DEFAULT = new QuoteOption("Default");
    public static final QuoteOption QUOTE_ALWAYS = new QuoteOption("Always");
    public static final QuoteOption QUOTE_DELIMITER = new QuoteOption("Delimiter");
    public static final QuoteOption QUOTE_SPECIAL_CHARACTERS = new QuoteOption("Special Characters");
}
