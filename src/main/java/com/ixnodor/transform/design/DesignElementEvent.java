/*
 * Immutable: the source goes to EventObject, and the affected element and the integer type are
 * kept here and read through getters.
 */
package com.ixnodor.transform.design;

import java.util.EventObject;

/**
 * A change in the design element tree: the element that fired it, the element affected and the
 * type of change. Type 1 means an element was added under its parent.
 */
public class DesignElementEvent extends EventObject {
    private final IDesignElement affectedElement;
    private final int type;

    public DesignElementEvent(Object source, IDesignElement affectedElement, int type) {
        super(source);
        this.affectedElement = affectedElement;
        this.type = type;
    }

    public IDesignElement getAffectedElement() {
        return affectedElement;
    }

    public int getType() {
        return type;
    }

    /**
     * Fixed because EventObject is Serializable, so the serialized form does not depend on a
     * computed id.
     */
    private static final long serialVersionUID = 1L;
}
