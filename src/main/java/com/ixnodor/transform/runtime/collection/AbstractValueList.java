package com.ixnodor.transform.runtime.collection;

import java.util.AbstractList;
import java.util.List;

/**
 * Base of the typed value lists. The list operations come from AbstractList over the get, set,
 * add and remove that each list defines on its own array; subList goes through subListImpl, which
 * a list overrides with a view of its own type.
 */
public abstract class AbstractValueList<E> extends AbstractList<E> implements ValueList<E>, Cloneable
{
    public List<E> subList(int fromIndex, int toIndex)
    {
        return subListImpl(fromIndex, toIndex);
    }

    /**
     * Override this method to get better performance for views.
     */
    public List subListImpl(int fromIndex, int toIndex)
    {
        return super.subList(fromIndex, toIndex);
    }

    /**
     * Returns the current modification count for this collection (used by views to check for
     * modifications).
     */
    protected int getModCount()
    {
        return modCount;
    }

    protected void incrModCount()
    {
        modCount++;
    }

    /**
     * A shallow copy: the copy shares the elements, not the list. A list that keeps its values in
     * an array of its own gives the copy a copy of that array.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }
}
