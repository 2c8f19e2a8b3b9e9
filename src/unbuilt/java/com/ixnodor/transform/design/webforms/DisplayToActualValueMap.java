/*
 * Pairs one choice's display text with its actual value and reports differences from another pair.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

import java.io.Serializable;

public class DisplayToActualValueMap implements Serializable {

    /**
     * Argument order is actual value first, display value second.
     */
    public DisplayToActualValueMap(String value, String display) {
        actualValue = value;
        displayValue = display;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getActualValue() {
        return actualValue;
    }

    String actualValue;
    String displayValue;

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public void setActualValue(String actualValue) {
        this.actualValue = actualValue;
    }

    public void diff(DisplayToActualValueMap valueMap, Object obj1, Object obj2, DiffMessageListener listener){
        
        // Both labels use this object's display value, e.g. display "Yes" gives "Choice - Choice
        // 'Yes'" and "Value - Choice 'Yes'".
        DiffHelper.diffString(getDisplayValue(), valueMap.getDisplayValue(), obj1, obj2, 
                CHOICE + " - " + CHOICE + " '" + getDisplayValue() + "'", listener, false);
        DiffHelper.diffString(getActualValue(), valueMap.getActualValue(), obj1, obj2, 
                VALUE + " - " + CHOICE + " '" + getDisplayValue() + "'", listener, false);
    }
    
    public static final String CHOICE = "Choice";
    public static final String VALUE = "Value";
    private static final long serialVersionUID = 5419535685996783968L;
}
