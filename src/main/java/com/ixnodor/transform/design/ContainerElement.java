/*
 * An element that owns aspect elements. Callers add aspects, look them up by exact class or by
 * instance-of class, list them all, and remove one or all of them.
 */
package com.ixnodor.transform.design;

import java.util.List;

/**
 * An element that holds aspects: further elements attached to it, such as the validation rules,
 * processing rules or persistence of a message. See ContainerElementImpl.
 */
public interface ContainerElement {
    public void addAspect(IDesignElement elm);

    /**
     * @return the first aspect of exactly that class, or null
     */
    public IDesignElement getAspect(Class cls);

    /**
     * @return the aspects that are instances of that class
     */
    public List getAspects(Class cls);

    public List getAspects();

    /**
     * Removes the aspect.
     * @return true when it was an aspect of this element
     */
    public boolean delete(IDesignElement elm);

    public void removeAllAspects();
}
