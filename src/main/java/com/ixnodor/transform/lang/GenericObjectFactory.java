/*
 * Produces a new instance of one fixed class on each create call.
 */
package com.ixnodor.transform.lang;

/**
 * Creates instances of a class through its public no-argument constructor.
 */
public class GenericObjectFactory implements ObjectFactory {

	private final Class objectClass;

	public GenericObjectFactory(Class objectClass) {
		this.objectClass = objectClass;
	}

	public Object create() throws IllegalAccessException, InstantiationException {
		// A class with no accessible no-argument constructor fails here with
		// IllegalAccessException or InstantiationException.
		return objectClass.newInstance();
	}
}
