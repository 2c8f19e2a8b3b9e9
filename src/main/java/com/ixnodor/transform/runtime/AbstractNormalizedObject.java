/*
 * Adds nothing to AbstractDataObject but the NormalizedObject type; the second constructor passes
 * the section the object belongs to up to AbstractDataObject.
 */
package com.ixnodor.transform.runtime;

/**
 * The base of the generated data objects of internal messages (normalized objects) and of the
 * flows' variable records.
 */
public abstract class AbstractNormalizedObject extends AbstractDataObject implements NormalizedObject {

    private static final long serialVersionUID = 1L;

    protected AbstractNormalizedObject() {
        super();
    }

    protected AbstractNormalizedObject(DataObjectSection parentSection) {
        super(parentSection);
    }
}
