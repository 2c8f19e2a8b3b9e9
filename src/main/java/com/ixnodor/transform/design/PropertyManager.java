/*
 * Contract for setting and reading named properties.
 */
package com.ixnodor.transform.design;

public interface PropertyManager {

	public boolean set(String name, Object value);
	
	public Object get(String name);
	
}
