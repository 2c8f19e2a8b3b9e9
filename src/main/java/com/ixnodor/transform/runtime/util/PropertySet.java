/*
 * Keeps settings as a chain of Properties tables in which each value is either text or another
 * PropertySet. Reads walk up the parent chain until the name is found, while the name listings
 * look only at this table.
 */
package com.ixnodor.transform.runtime.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Properties whose values are text or nested property sets, such as a web form's configuration
 * with its "process" settings. A name not set here is looked up in the parent set.
 */
public class PropertySet extends Properties {
	/**
	 * Package-private, and null ends the chain; lookups follow it on every read, so later changes
	 * to a parent show through.
	 */
	PropertySet parent;

	public PropertySet() {
		this(null);
	}

	public PropertySet(PropertySet parent) {
		this.parent = parent;
	}

	public void setPropertySet(String name, PropertySet value) {
		// Stored with Hashtable.put, so a null name or value throws NullPointerException, and a
		// text value under the same name is replaced.
		super.put(name, value);
	}

	private Object getFromThisOrParent(String name) {
		// Only a missing name falls through to the parent; a name present here, of either kind,
		// hides the parent's entry.
		Object value = super.get(name);
		if (value == null && parent != null) {
			value = parent.getFromThisOrParent(name);
		}
		return value;
	}

	/**
	 * The text value of name, here or in a parent; null when it is missing or a nested set.
	 */
	public String getProperty(String name) {
		Object value = getFromThisOrParent(name);
		// A nested set stored here under name hides a text value of that name in a parent, so the
		// result is then null.
		return value instanceof String ? (String) value : null;
	}

	public boolean isPropertyCollection(String name) {
		return getFromThisOrParent(name) instanceof PropertySet;
	}

	public PropertySet getPropertySet(String name) {
		Object value = getFromThisOrParent(name);
		return value instanceof PropertySet ? (PropertySet) value : null;
	}

	/**
	 * The names of this set's text values, parents left out.
	 */
	public List getPropertyNames() {
		List list = new ArrayList();
		for (Iterator it = super.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (!(entry.getValue() instanceof PropertySet)) {
				list.add(entry.getKey());
			}
		}
		return list;
	}

	public List getPropertySetNames() {
		List list = new ArrayList();
		for (Iterator it = super.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() instanceof PropertySet) {
				list.add(entry.getKey());
			}
		}
		return list;
	}
}
