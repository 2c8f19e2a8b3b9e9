/*
 * Joins a String array property into one comma-separated string for display.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.volante.util.html.PropertyValueProvider;

import java.lang.reflect.InvocationTargetException;

public class VariableNamesValueProvider extends PropertyValueProvider {

	public String fixValue(Object columnValue) {
		String[] variableNames = (String[])columnValue;
		String toDisplay = "";		
		int variablesCount = variableNames.length;
		for (int i = 0; i < variablesCount; i++) {
			toDisplay += variableNames[i];
			// No separator follows the last name, so the names x and y become "x, y", and an empty
			// array becomes an empty string.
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
