/*
 * Keeps an ordered list of name/value property entries in a Vector and offers lookup, insert,
 * replace, reorder, copy and map conversion over it. Name lookups go through findProperty, a
 * linear scan that returns the first entry whose name equals the argument, so getProperty,
 * putProperty and removeProperty act on the earliest match when names repeat. addProperty does not
 * check for an existing name, so duplicate names can occur; putProperty is the path that updates
 * an entry in place. diff copies both lists and hands them to a ListMatcher, whose inner
 * comparator pairs entries by name and reports changed, new and deleted properties to a listener.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PropertiesDef implements PropertyCollection, Serializable {
	
	
	public PropertiesDef() {
	}

	public int getPropertyCount(){
		return properties.size();
	}
	
	/**
	 * Each entry is appended through addProperty, so a key already present is added again rather
	 * than replaced. The casts throw ClassCastException if a key or value is not a String, and
	 * entries follow the map's key iteration order.
	 */
	public void setAsProperties(Map props){
		Iterator it = props.keySet().iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			String value = (String)props.get(key);
			PropertiesDef.this.addProperty(key, value);
		}
	}

	/**
	 * Entries are put in list order; since a map holds one value per key, when two entries share a
	 * name the value put last is the one kept.
	 */
	public Map getAsProperties(){
		Map props = new SequencedHashMap();
		for(int i=0;i<properties.size();i++) {
			PropertyDef prop = (PropertyDef)properties.get(i);
			props.put(prop.getName(),prop.getValue());		
		}
		return props;
	}

	public String toString(){
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<properties.size();i++){
			if (i != 0) {
				buffer.append(", ");
			}				
			PropertyDef prop = (PropertyDef)properties.get(i);
			buffer.append(prop.toString());
		}	
		return buffer.toString();
	}
	
	/**
	 * Builds new PropertyDef objects with name, value and description, so changing a copied entry
	 * does not touch the original. createProperty is bypassed, so the copy is a plain
	 * PropertiesDef holding plain PropertyDef entries even when called on a subclass.
	 */
	public PropertiesDef createCopy() {
		PropertiesDef copy = new PropertiesDef();
		for (int i = 0; i < properties.size(); i++) {
			PropertyDef prop = (PropertyDef)properties.get(i);
			copy.properties.add(new PropertyDef(prop.getName(),prop.getValue(), prop.getDescription()));
		}
		return copy;
	}
	
	public PropertyDef getProperty(int index) {
		return (PropertyDef)properties.get(index);
	}

	public PropertyDef getProperty(String name) {
		int index = findProperty(name);
		if (index != -1) {
			return (PropertyDef)properties.get(index);
		}
		return null;
	}

	/**
	 * Updates the first entry with this name in place, keeping its position and description; a new
	 * entry is appended only when no entry has that name.
	 */
	public PropertyDef putProperty(String name, String value) {
		PropertyDef prop = getProperty(name);
		if (prop == null) {
			return addProperty(name, value);
		} else {
			prop.setValue(value);
			return prop;
		}
	}

	/**
	 * Factory hook used by both addProperty overloads; being protected, it lets a subclass supply
	 * its own entry type.
	 */
	protected PropertyDef createProperty(String name, String value) {
		PropertyDef nf = new PropertyDef(name,value);
		return nf;
	}
	
	/**
	 * Inserts at index and shifts later entries right; Vector.add throws
	 * ArrayIndexOutOfBoundsException when index is negative or greater than the current size.
	 */
	public PropertyDef addProperty(String name, String value, int index) {
		PropertyDef nf = createProperty(name, value);
		properties.add(index, nf);
		return nf;
	}
	
	public PropertyDef addProperty(String name, String value) {
		PropertyDef nf = createProperty(name, value);
		properties.add(nf);
		return nf;
	}

	/**
	 * Removes only the first entry with this name; returns false and changes nothing when no entry
	 * matches.
	 */
	public boolean removeProperty(String name) {
		int index = findProperty(name);
		if (index != -1) {
			properties.remove(index);
			return true;
		}
		return false;
	}

	/**
	 * index must be a valid position, since only newIndex is range checked here. Example: with
	 * three entries, swapProperty(0, 2) exchanges the first and last and returns true, while
	 * swapProperty(0, 3) returns false and leaves the list unchanged.
	 */
	public boolean swapProperty(int index, int newIndex) {
		if (newIndex < 0) {
			return false;
		}
		if (newIndex >= properties.size()) {
			return false;
		}
		Object obj = properties.get(newIndex);
		properties.set(newIndex, properties.get(index));
		properties.set(index, obj);
		return true;
	}

	public void removeProperty(int index) {
		properties.remove(index);
	}

	public void removeAllProperty() {
		properties.clear();
	}

	/**
	 * Compares with nf.getName().equals(name), so a null name argument never matches, while an
	 * entry whose own name is null throws NullPointerException.
	 */
	int findProperty(String name) {
		for(int i=0; i < properties.size(); i++) {
			PropertyDef nf = (PropertyDef)properties.get(i);
			if (nf.getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Vector.contains uses equals, and PropertyDef does not override it, so this is an identity
	 * check rather than a match by name or value.
	 */
	public boolean contains(PropertyDef fld) {
		return properties.contains(fld);
	}
	
	/**
	 * The matcher gets separate ArrayList copies of both lists rather than the live Vectors.
	 * location1 and location2 are passed unchanged to each reported difference.
	 */
	public void diff(PropertiesDef other, Object location1, Object location2, DiffMessageListener listener) {
		List properties1 = new ArrayList(properties);
		List properties2 = new ArrayList(other.properties);

		new ListMatcher(new PropertyDefComparator(listener, location1, location2)).match(properties1, properties2);  
	}

	/**
	 * Connects ListMatcher to the listener for one diff call, holding the listener and the two
	 * locations it reports against.
	 */
	protected class PropertyDefComparator extends AbstractElementComparator {
		Object location1;
		Object location2;
		
		private DiffMessageListener listener;

		public PropertyDefComparator(DiffMessageListener listener, Object location1, Object location2) {
			this.listener = listener;
			this.location1 = location1;
			this.location2 = location2;
		}
		
		/**
		 * Similarity is by name only: 0 when the names are equal, -1 otherwise.
		 */
		public int getSimilarityIndex(Object obj1, Object obj2) {
			PropertyDef property1 = (PropertyDef)obj1;
			PropertyDef property2 = (PropertyDef)obj2;
			if (property1.getName().equals(property2.getName()))
				return 0;
			return -1;
		}

		/**
		 * Both elements present means the matcher paired them, and PropertyDef.diff compares name,
		 * value and description. Only the second present is reported as NEW at location2, and only
		 * the first present as DELETED at location1.
		 */
		public void applyMatch(ObjectMatch match) {
			PropertyDef property1 = (PropertyDef)match.getElement1();
			PropertyDef property2 = (PropertyDef)match.getElement2();
			if (property1 != null && property2 != null) {
				property1.diff(property2, location1, location2, listener);
			}
			if (property1 == null && property2 != null) {
				listener.diffFound(DiffType.NEW, null, null, null, location2, property2.getName());
			}
			if (property1 != null && property2 == null) {
				listener.diffFound(DiffType.DELETED, null, null, location1, null, property1.getName());
			}
		}
	}

	/**
	 * Raw Vector of PropertyDef instances, cast on every read.
	 */
	private Vector properties = new Vector();
	private static final long serialVersionUID = -8087809532704668884L;
}
