package com.ixnodor.transform.design;

import java.io.Serializable;

/**
 * Mutable name, value and description. equals is not overridden, so collections compare instances
 * by identity.
 */
public class PropertyDef implements Serializable {
	
	/**
	 * Label suffix used when diff reports a value change.
	 */
	public static final String VALUE = "Value";
	
	String name;
	String description;
	String value;
	
	public PropertyDef(String name, String value) {
		// Description defaults to the empty string rather than null.
		this(name, value, "");
	}
	
	public PropertyDef(String name, String value, String description) {
		this.name = name;
		this.value = value;
		this.description = description;
	}

	/**
	 * Sets name
	 * @param name new value.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets name
	 * @return name value.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Gets value
	 * @return value value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets value
	 * @param value new value.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	public String toString(){
		return name + " = " + value;
	}
	
	/**
	 * Each difference is labelled with this property's name plus the attribute, e.g. "Color -
	 * Value". When called after matching by name, the name check finds no difference.
	 */
	public void diff(PropertyDef other, Object location1, Object location2, DiffMessageListener listener) {
		DiffHelper.diffString(getName(), other.getName(), location1, location2, getName() + " - " + "Name", listener, false);
		DiffHelper.diffString(getValue(), other.getValue(), location1, location2, getName() + " - " + VALUE, listener, false);
		DiffHelper.diffString(getDescription(), other.getDescription(), location1, location2, getName() + " - " + "Description", listener, false);
	}
	
	static final long serialVersionUID = -680740466596189480L;
	
}
