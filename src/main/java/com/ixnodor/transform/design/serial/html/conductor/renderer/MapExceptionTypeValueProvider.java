/*
 * Maps a boolean property to a direction label: true reads Source to Destination, and false reads
 * Destination to Source.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.volante.util.html.PropertyValueProvider;

import java.lang.reflect.InvocationTargetException;

public class MapExceptionTypeValueProvider extends PropertyValueProvider {

	public String fixValue(Object columnValue) {
		Boolean sourceToDestination = (Boolean)columnValue;
		if (sourceToDestination.booleanValue())
			return "Source to Destination";
		else
			return "Destination to Source";
	}
	
	public Object getValue(Object obj, String property)
			throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		// The raw Boolean read by the superclass is passed through fixValue, so callers receive
		// the label.
		return fixValue(super.getValue(obj, property));
	}

}
