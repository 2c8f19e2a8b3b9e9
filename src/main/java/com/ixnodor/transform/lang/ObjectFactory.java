/*
 * Supplies the objects an ObjectPool hands out.
 */
package com.ixnodor.transform.lang;

/**
 * Creates the objects of an ObjectPool; each call returns a new object.
 */
public interface ObjectFactory {

	Object create() throws IllegalAccessException, InstantiationException;
}
