/*
 * Keeps an ordered list of actual-to-display value pairs for a choice control. Lookups by actual
 * value scan the list linearly and use the first match. putValueMap updates an existing entry's
 * display text or appends a new entry. The add methods always append or insert, so an actual value
 * can appear more than once.
 */
package com.ixnodor.transform.design.webforms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ValueMap {
    /**
     * Elements are expected to be DisplayToActualValueMap; setComboValues stores the caller's list
     * itself, so later changes made through either reference are shared.
     */
    List valueMaps = new Vector();
    
    public ValueMap() { 
    }
    
    public int getValueMapCount(){
    	return valueMaps.size();
    }
    
    public void setComboValues(List comboValues){
        this.valueMaps = comboValues;
    }
    
    public List getComboValues(){
        return valueMaps;
    }
    
    public DisplayToActualValueMap getValueMap(int index){
    	return (DisplayToActualValueMap)valueMaps.get(index);
    }
    
    public DisplayToActualValueMap getValueMap(String actualValue){
        int index = findValueMap(actualValue);
        if (index != -1){
            return (DisplayToActualValueMap)valueMaps.get(index);
        }
        return null;
    }
    
    public DisplayToActualValueMap putValueMap(String actualValue, String displayValue){
        DisplayToActualValueMap valueMap = getValueMap(actualValue);
        if (valueMap == null){
            return addValueMap(actualValue, displayValue);
        }
        
        valueMap.setDisplayValue(displayValue);
        
        return valueMap;
    }
    
    /**
     * All add methods create entries through this hook, so a subclass can supply its own entry
     * type.
     */
    protected DisplayToActualValueMap createValueMap(String actualValue, String displayValue){
    	DisplayToActualValueMap valueMap = new DisplayToActualValueMap(actualValue, displayValue);
    	return valueMap;  
    }
    
    
    /**
     * index may range from 0 to the current count; other values make the list throw
     * IndexOutOfBoundsException.
     */
    public DisplayToActualValueMap addValueMap(String actualValue, String displayValue, int index){
    	DisplayToActualValueMap valueMap = createValueMap(actualValue, displayValue);
        valueMaps.add(index, valueMap);
        return valueMap;    	
    }
    
    public DisplayToActualValueMap addValueMap(String actualValue, String displayValue){
    	DisplayToActualValueMap valueMap = createValueMap(actualValue, displayValue);
        valueMaps.add(valueMap);
        return valueMap;    	
    }
    
    /**
     * Add an entry using only actual value. The display value be same as the actual value.
     * 
     * @param actualValue
     * @return
     */
    public DisplayToActualValueMap addValue(String actualValue){
    	DisplayToActualValueMap valueMap = createValueMap(actualValue, actualValue);
        valueMaps.add(valueMap);
        return valueMap;    	
    }
    
    /**
     * Add an entry using actual value and display value.
     * 
     * @param actualValue
     * @param displayValue
     * @return
     */
    public DisplayToActualValueMap addValue(String actualValue, String displayValue){
    	DisplayToActualValueMap valueMap = createValueMap(actualValue, displayValue);
        valueMaps.add(valueMap);
        return valueMap;    	
    }
    
    
    public boolean removeValueMap(String actualValue){
        int index = findValueMap(actualValue);
        if (index != -1){
            valueMaps.remove(index);
            return true;
        }
        return false;
    }
    
    public void removeValueMap(int index){
        valueMaps.remove(index);
    }

    public void removeAllValueMap(){
    	valueMaps.clear();
    }
    
    /**
     * Returns the index of the first entry whose actual value equals the argument, or -1 when none
     * does.
     */
    int findValueMap(String actualValue){
        for (int i=0; i<valueMaps.size(); i++){
            DisplayToActualValueMap valueMap = (DisplayToActualValueMap)valueMaps.get(i);
            if (valueMap.getActualValue().equals(actualValue)){
                return i;
            }
        }
        return -1;
    }
    
    public boolean contains(DisplayToActualValueMap valueMap){
        return valueMaps.contains(valueMap);
    }
    
    /**
     * Keyed by actual value. When actual values repeat, the later entry's display value replaces
     * the earlier one, and entry order is not kept.
     */
    public Map toMap(){
    	Map map = new HashMap();
    	for (int i=0; i<valueMaps.size(); i++){
    		DisplayToActualValueMap displayToActualValueMap = 
    			(DisplayToActualValueMap)valueMaps.get(i);
    		map.put(displayToActualValueMap.getActualValue(), 
    				displayToActualValueMap.getDisplayValue());
    	}
    	return map;
    }
}
