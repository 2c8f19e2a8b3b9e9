/*
 * Holds one designer and two name-keyed maps that serializers share during a run.
 */
package com.ixnodor.transform.design.serial;

import com.ixnodor.transform.design.app.Designer;

import java.util.HashMap;
import java.util.Map;

/**
 * The common part of the serialization contexts: the designer whose serializers are used, and the
 * named properties and values that serializers pass each other. Subclasses report messages and
 * errors.
 */
public abstract class AbstractSerializationContext implements SerializationContext {
	private final Designer designer;
	/**
	 * String properties and object values live in separate maps, so one name can hold an entry in
	 * each, and a later set replaces the earlier one.
	 */
	private final Map properties = new HashMap();
	private final Map values = new HashMap();

	protected AbstractSerializationContext(Designer designer) {
		this.designer = designer;
	}

	public Designer getDesigner() {
		return designer;
	}

	/**
	 * Asked of the designer on every call rather than kept, so it always matches the designer's
	 * current manager.
	 */
	public DesignElementSerialManager getSerialManager() {
		return designer.getDesignElementSerialManager();
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public String getProperty(String name) {
		return (String) properties.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public Object getValue(String name) {
		return values.get(name);
	}
}
