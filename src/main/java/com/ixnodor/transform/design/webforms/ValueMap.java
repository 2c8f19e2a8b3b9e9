package com.ixnodor.transform.design.webforms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * the combo Values
 * a list of display to actual value mappings
 * 
 */
public class ValueMap{
	
	/**
	 * Entries keep insertion order. addValueMap and addValue do not check for duplicate actual
	 * values, and lookups find only the first match.
	 */
	List valueMaps = new Vector();

	/**
	 * Returns the value map count
	 * @return
	 */
	public int getValueMapCount() {
		return valueMaps.size();
	} 

	/**
	 * setComboValues
	 * @param mappings
	 */
	public void setComboValues(List mappings) {
		// Stores the caller's list without copying it, so later changes through either reference
		// are shared.
		valueMaps = mappings;
	}

	/**
	 * getComboValues
	 * @return
	 */
	public List getComboValues() {
		return valueMaps;
	}

	/**
	 * Get i-th displayToActualValueMap value
	 * @param i
	 * @return
	 */
	public DisplayToActualValueMap getValueMap(int i) {
		return (DisplayToActualValueMap)valueMaps.get(i);
	}  
	
	/**
	 * Get value map with given actual value.  
	 * @param actualValue actual value.
	 * @return value map its found or null
	 */
	public DisplayToActualValueMap getValueMap(String actualValue) {
		int i = findValueMap(actualValue);
		if( i != -1){
			return (DisplayToActualValueMap)valueMaps.get(i);
		}else{
			return null;
		}
	}  
	
	/**
	 * put value map mapping 
	 * @param actualValue actual value.
	 * @param displayValue display value . 
	 * @return valueMap added or updated.
	 */
	public DisplayToActualValueMap putValueMap(String actualValue, String displayValue) {
		// Upsert keyed on the actual value. An existing entry keeps its position and only its
		// display value changes, while a new entry goes to the end.
		DisplayToActualValueMap valueMap = getValueMap(actualValue);
		if ( valueMap == null) { 
			return addValueMap(actualValue,displayValue);
		}else{
			valueMap.setDisplayValue(displayValue);
			return valueMap;
		}
	}
	
	protected DisplayToActualValueMap createValueMap(String actualValue, String displayValue){ 
		return new DisplayToActualValueMap(actualValue,displayValue);
	}

	/**
	 * add value map which will be added at the given index
	 * @param actualValue actual value.
	 * @param displayValue display value . 
	 * @param index position.
	 * @return added valueMap
	 */
	public DisplayToActualValueMap addValueMap(String actualValue, String displayValue,int index) {
		DisplayToActualValueMap valueMap = createValueMap(actualValue, displayValue );
		// The index must be between 0 and size or the list throws IndexOutOfBoundsException.
		valueMaps.add(index,valueMap);
		return valueMap;
	}

	/**
	 * add value map which will be added at the end
	 * @param actualValue actual value.
	 * @param displayValue display value . 
	 * @return added valueMap
	 */
	public DisplayToActualValueMap addValueMap(String actualValue, String displayValue) {
		DisplayToActualValueMap valueMap = createValueMap(actualValue, displayValue );
		valueMaps.add(valueMap);
		return valueMap;
	}
	
	/**
	 * add a new value at the end
	 * @param displayValue
	 * @return
	 */
	public DisplayToActualValueMap addValue( String displayValue) {
		// With a single argument, the actual value is the display value.
		DisplayToActualValueMap map = createValueMap(displayValue, displayValue );
		valueMaps.add( map );		
		return map;
	}
	
	/**
	 * add a new value at the end
	 * @param actualValue
	 * @param displayValue
	 * @return
	 */
	public DisplayToActualValueMap addValue( String actualValue, String displayValue) {
		DisplayToActualValueMap map = createValueMap(actualValue, displayValue );
		valueMaps.add( map );		
		return map;
	}	
	

	/**
	 * remove Value Map with given actual value.
	 * @param actualValue actual value.
	 * @return true if removed
	 */
	public boolean removeValueMap(String actualValue) {
		int index = findValueMap(actualValue);
		if( index != -1){
			valueMaps.remove(index);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * remove Value Map at given position
	 * @param index position.
	 */
	public void removeValueMap(int index) {
			valueMaps.remove(index);
	}

	/**
	 * Remove all value maps.
	 */
	public void removeAllValueMap() {
			valueMaps.clear();
	}
	
	/**
	 * find the index of valueMap with given actual value.
	 * @param actualValue
	 * @return index or -1
	 */
	int findValueMap(String actualValue){
		for(int i = 0 ; i < valueMaps.size(); i++){
			DisplayToActualValueMap map = (DisplayToActualValueMap)valueMaps.get(i);
			// equals is called on the stored actual value. A stored null throws
			// NullPointerException, and searching for null never matches.
			if( map.getActualValue().equals( actualValue) ) return i;
		}
		return -1;
	}
	
	/**
	 * @see java.util.List#contains(java.lang.Object)
	 */
	public boolean contains(DisplayToActualValueMap m){
		// Uses the list's own equality test on entries, not the actual-value lookup used
		// elsewhere.
		return valueMaps.contains(m);
	}


	
	/**
	 * toMap : actual value to display value
	 * @return
	 */
	public Map toMap(){
		Map map = new HashMap();
		for(int i = 0 ; i < valueMaps.size(); i++){
			DisplayToActualValueMap valueMap = (DisplayToActualValueMap)valueMaps.get(i);
			// When actual values repeat, the later entry's display value wins. The HashMap does
			// not keep list order.
			map.put(valueMap.getActualValue(),valueMap.getDisplayValue() );
		}
		return map;
	}	

}
