/*
 * Pairs a search property name with its default value. Both are set in the constructor and read
 * through two getters.
 */
package com.ixnodor.transform.design.ui.find;

public class FindProp {

	String propertyName;
	Object defaultValue;

	public FindProp(String propName, Object defaultValue) {
		propertyName = propName;
		this.defaultValue = defaultValue;
	}

	public String getPropertyName(){
		return propertyName;
	}

	public Object getDefaultPropertyValue(){
		return defaultValue;
	}
}
