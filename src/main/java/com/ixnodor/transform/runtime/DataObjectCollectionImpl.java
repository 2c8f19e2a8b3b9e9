/*
 * Wraps existing data objects as a section of their own, adding them in the order the given
 * collection's iterator returns them.
 */
package com.ixnodor.transform.runtime;

import java.util.Collection;
import java.util.Iterator;

/**
 * A section that only collects data objects, such as the results of a query; it is not a field
 * of any data object.
 */
public class DataObjectCollectionImpl extends DataObjectSectionImpl implements DataObjectCollection {

    private static final long serialVersionUID = 1L;

    public DataObjectCollectionImpl() {
        super();
    }

    /** A collection of the given data objects, in order. */
    public DataObjectCollectionImpl(Collection objects) {
        super();
        for (Iterator it = objects.iterator(); it.hasNext();) {
            // Each element is cast to DataObject, so an element of another type raises
            // ClassCastException after the earlier ones are already added.
            addElement((DataObject) it.next());
        }
    }
}
