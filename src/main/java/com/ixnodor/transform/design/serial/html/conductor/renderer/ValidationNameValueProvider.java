/*
 * Reads a property through the superclass and replaces a null validation name with the label
 * Default. A non-null value is returned cast to String.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.volante.util.html.PropertyValueProvider;

import java.lang.reflect.InvocationTargetException;

public class ValidationNameValueProvider extends PropertyValueProvider {

	public String fixValue(Object columnValue) {
		if (columnValue == null) return "Default";
		return (String)columnValue;
	}
	
	public Object getValue(Object obj, String property)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		return fixValue(super.getValue(obj, property));
	}

}
