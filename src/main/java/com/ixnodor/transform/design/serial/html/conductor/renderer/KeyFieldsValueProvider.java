/*
 * Turns a property value holding a list into one comma-separated string of its elements' text.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.volante.util.html.PropertyValueProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class KeyFieldsValueProvider extends PropertyValueProvider {

	public String fixValue(Object columnValue) {
		List keyFieldInfo = (List)columnValue;
		String toDisplay = "";		
		int variablesCount = keyFieldInfo.size();
		for (int i = 0; i < variablesCount; i++) {
			toDisplay += keyFieldInfo.get(i);
			// The separator is skipped after the last element, so a list of a, b and c becomes "a,
			// b, c", and a one-element list has no comma.
			if (i != variablesCount - 1) toDisplay += ", ";
		}
		return toDisplay;	
	}
	
	public Object getValue(Object obj, String property)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		return fixValue(super.getValue(obj, property));
	}

}
