/*
 * Base for named enumeration-style constants built on EnumObject, with static helpers that look up
 * the constants of a concrete subclass through reflection on its static values and valueOf
 * methods.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.lang.reflect.InvocationTargetException;

public abstract class Feature extends EnumObject {
	
	protected static Log log = LogFactory.getLog(Feature.class);

	protected Feature(String name) {
		super(name);
	}

	protected Feature(String name, int ordinal) {
		super(name, ordinal);
	}
	
	
	/**
	 * Needs a public static no-argument values method on featureClass; when it is missing or
	 * throws, the error is logged and an empty array is returned.
	 */
	public static Feature[] values(Class featureClass) {
		try {
			return (Feature[]) featureClass.getMethod("values").invoke(null);
		} catch (IllegalAccessException | NoSuchMethodException |  InvocationTargetException  e) {     
			log.error(e.getMessage(), e);
			return new Feature[0];
		} 
	}

	public static Feature valueOf(Class featureClass, String name) {
		try {
			return (Feature) featureClass.getMethod("valueOf", new Class[]{String.class}).invoke(null, new Object[]{name});
		} catch (IllegalAccessException | NoSuchMethodException |  InvocationTargetException  e) {     
			log.error(e.getMessage(), e);
			return null;
		} 
	}

}
