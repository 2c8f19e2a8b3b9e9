/*
 * Reads a bean property by name through Commons BeanUtils PropertyUtils, turning any failure into
 * a RuntimeException naming the property and object.
 */
package com.ixnodor.transform.util;

import org.apache.commons.beanutils.PropertyUtils;

public class PropertyFunction implements Function {
	String propertyName;

	public PropertyFunction(String propertyName) {
		this.propertyName = propertyName;
	}

	@Override
	public Object apply(Object obj) {
		try {
			return PropertyUtils.getProperty(obj, propertyName);
		} catch (Exception e) {
			throw new RuntimeException("Error getting property " + propertyName + " from " + obj);
		}
	}

}
