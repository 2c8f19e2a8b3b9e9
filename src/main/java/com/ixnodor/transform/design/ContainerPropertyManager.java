/*
 * Extends PropertyManager with indexed add, delete, position lookup and size operations over
 * contained values.
 */
package com.ixnodor.transform.design;

public interface ContainerPropertyManager  extends PropertyManager
{
    public boolean add(int index, Object value);
    public boolean delete(Object value);
    public int indexOf(Object value);
    public Object get(int index);
    public int size();
}
