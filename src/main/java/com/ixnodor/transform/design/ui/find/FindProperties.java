/*
 * Holds search options as name-value entries, together with a separate list of find items. The
 * class is itself a HashMap and props points to this same instance, so props, getProps and the
 * inherited map methods all share one set of entries. Setters ignore null values. Boolean reads
 * accept a Boolean or the string "true". updateFindProperties changes only keys that are already
 * present.
 */
package com.ixnodor.transform.design.ui.find;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FindProperties extends HashMap {

	Map props;
	List findItems = new ArrayList();

    public FindProperties(){
        // props aliases this map, so getProps returns this object itself.
        props = this;
	}

	public Map getProps(){
		return props;
	}

	public List getFindItems(){
		return findItems;
	}

	public void setFindItems( List findItems){
		this.findItems = findItems;
	}
    public String getProperty(String name) {
        // A value stored as a Boolean by setBooleanProperty makes this cast throw
        // ClassCastException; read such values with getBooleanProperty.
        return (String)props.get(name);
    }

    public Object get(String name){
        return props.get( name);
    }

    public void setProperty(String name, String value) {
        // A null value leaves any existing entry untouched instead of removing it.
        if( value != null){
            props.put( name, value);
        }
    }
    public void setProperty(String name, Object value) {
        if( value != null){
            props.put( name, value);
        }
    }

    public boolean getBooleanProperty(String name) {
        return toBooleanValue(props.get(name), false);
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        return toBooleanValue(props.get(name), defaultValue);
    }

    public void setBooleanProperty(String name, boolean value) {
        props.put( name, new Boolean(value));
    }

	public void updateFindProperties(Map updatedPropertiesMap){
		Set newPropertiesSet = updatedPropertiesMap.keySet();
		Iterator propertyIterator = newPropertiesSet.iterator();
		while (propertyIterator.hasNext()){
			Object key = propertyIterator.next();
			Object value = updatedPropertiesMap.get(key);
			// Keys that are missing, or that hold null, are skipped. For example, updating with
			// {A=x, B=y} when only A is present changes A and does not add B.
			if (props.get(key) != null){
				props.put(key, value);
			}
		}
	}

    public static boolean toBooleanValue(Object componentValue, boolean defaultValue) {
        if(componentValue instanceof Boolean){
            return ((Boolean)componentValue).booleanValue();
        } else if(componentValue instanceof String){
            // The comparison is case-sensitive, so "TRUE" gives false, not the default. Null and
            // all other types give the default.
            return ((String)componentValue).equals("true");
        } else {
            return defaultValue;
        }
    }

}
