/*
 * A Hashtable of named find options that is passed through a find walk, together with a stop flag
 * and an optional Observer that is told about partial progress. Values may be strings or Booleans,
 * and getBooleanProperty accepts either form through toBooleanValue. updateFindProperties
 * overwrites only options that are already present.
 */
package com.ixnodor.transform.design;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

public class DesignElementFindProperties   extends Hashtable {
    boolean stop;
    Observer observer;
    public boolean isStop() {
        return stop;
    }
    public void setStop(boolean stop) {
        this.stop = stop;
    }
    
    /**
     * Casts the stored value, so reading a name that was stored as a non-string Object throws
     * ClassCastException.
     */
    public String getProperty(String name){
        return (String)super.get(name);
    }
    public void setProperty(String name, String value) {
        super.put(name, value);
    }
    public void setProperty(String name, Object value) {
        super.put(name, value);
    }

    public boolean getBooleanProperty(String name){
        return toBooleanValue(get(name), false);
    }
    public boolean getBooleanProperty(String name, boolean defaultVal){
        return toBooleanValue(get(name), defaultVal);
    }
    public void setBooleanProperty(String name, boolean val){
        super.put(name, new Boolean(val) );
    }

    public Observer getObserver() {
        return observer;
    }
    public void setObserver(Observer observer) {
        this.observer = observer;
    }
    /**
     * Calls the observer with a null Observable and the given argument; does nothing when no
     * observer is set.
     */
    public void onPartComplete(Object arg){
        if (observer != null){
            observer.update(null, arg);
        }
    }

    
    /**
     * This method may be used to update the Find Properties with new Find Properties

     * @param updatedPropertiesMap - Map containing updated Find Properties
    */
    public void updateFindProperties(Map updatedPropertiesMap) 
    {
        // obtain the set of attributes (property keys) from the updated find properties
        Set newPropertiesSet = updatedPropertiesMap.keySet();
        
        // create an iterator
        Iterator propertyIterator = newPropertiesSet.iterator();
        
        // iterate through the updated find properties
        while (propertyIterator.hasNext())
        {
        	Object key = propertyIterator.next();
        	Object value = updatedPropertiesMap.get(key);
        	
        	// Only keys already present are replaced, and new keys are ignored; for example, {a:1}
        	// updated with {a:2, b:3} becomes {a:2}.
        	if (get(key) != null)
        	{
        		put(key, value);
        	}
        }
    }   

    /**
     * A Boolean is unwrapped, and a String is true only when it equals "true" exactly
     * (case-sensitive). Any other type, including null, gives defaultValue.
     */
    public static boolean toBooleanValue(Object componentValue, boolean defaultValue) {
    	if (componentValue instanceof Boolean) {
    	    return ((Boolean) componentValue).booleanValue();
    	}
    	else if (componentValue instanceof String) {
    	    return componentValue.equals("true");
    	}
    	return defaultValue;
        }	
}
