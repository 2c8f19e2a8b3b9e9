/*
 * Adds add and delete operations that take a currency code to the PropertyManager contract.
 */
package com.ixnodor.transform.design;

public interface ComplexPropertyManager extends PropertyManager
{
	public boolean add(int index, Object value, String currencyCode);
	public boolean delete(Object value, String currencyCode);
}
