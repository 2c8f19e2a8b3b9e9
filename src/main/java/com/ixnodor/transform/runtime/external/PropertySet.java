/*
 * A Properties table whose values are either strings or nested PropertySet objects, with an
 * optional parent that is consulted when a name is missing here. Lookups by name walk up the
 * parent chain, while the name lists and toString cover only this set's own entries.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.lang.FastStringBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PropertySet extends Properties{
	PropertySet parent;

	public PropertySet() {
		this(null);
	}
	
	public PropertySet(PropertySet parent) {
		this.parent = parent;
	}
	
	public void setPropertySet(String name, PropertySet value) {
		super.put(name, value);
	}
	
	private Object getFromThisOrParent(String name) {
		Object value = super.get(name);
		// Lookup stops at the first set holding the name, whatever its value type: if this set
		// maps "a" to a nested set and the parent maps "a" to "x", getProperty("a") returns null.
		if (value == null && parent != null) value = parent.getFromThisOrParent(name);
		return value;
	}
	
	public String getProperty(String name) {
	    Object value = getFromThisOrParent(name);
	    // A nested set stored under the name yields null here; getPropertySet returns those.
	    if (value instanceof String) return (String) value;
	    else return null;
	}
	
	public boolean isPropertyCollection(String name) {
		Object value = getFromThisOrParent(name);
	    if (value instanceof PropertySet) return true;
	    else return false;
	}
	
	public PropertySet getPropertySet(String name) {
	    Object value = getFromThisOrParent(name);
	    if (value instanceof PropertySet) return (PropertySet)value;
	    else return null;
	}
	
	public List getPropertyNames() {
	    List list = new ArrayList();
	    for (Iterator it = super.entrySet().iterator(); it.hasNext();) {
	        Map.Entry entry = (Map.Entry) it.next();
	        if (!(entry.getValue() instanceof PropertySet))  {
	            list.add(entry.getKey());
	        }
	    }
	    return list;
	}
	
	public List getPropertySetNames() {
	    List list = new ArrayList();
	    for (Iterator it = super.entrySet().iterator(); it.hasNext();) {
	        Map.Entry entry = (Map.Entry) it.next();
	        if (entry.getValue() instanceof PropertySet)  {
	            list.add(entry.getKey());
	        }
	    }
	    return list;
	}
	
	public String toString() {
		FastStringBuffer toRet = new FastStringBuffer();
		for ( Iterator it = super.entrySet().iterator(); it.hasNext();){
			Map.Entry entry = (Map.Entry)it.next();
			String key = (String)entry.getKey();
			Object value = entry.getValue();
			if (value instanceof String) {
				toRet.append( key).append( "=").append( value);
			} 
			else {
				// Nested sets print recursively inside braces, so a child holding x=1 under "s"
				// prints as s{x=1;};.
				toRet.append( key).append( "{").append( value).append( "}");
			}
			toRet.append( ";");
		}
	    return toRet.toString();
	}
}
