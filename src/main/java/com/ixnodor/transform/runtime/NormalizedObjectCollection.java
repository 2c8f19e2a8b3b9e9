/*
 * Adds only constructors to DataObjectCollectionImpl: one empty, and one that passes a Collection
 * to the parent constructor.
 */
package com.ixnodor.transform.runtime;

import java.util.Collection;

/**
 * A collection of normalized objects, as a persistence manager or a directory returns them.
 */
public class NormalizedObjectCollection extends DataObjectCollectionImpl {

    private static final long serialVersionUID = 1L;

    public NormalizedObjectCollection() {
        super();
    }

    public NormalizedObjectCollection(Collection objects) {
        super(objects);
    }
}
