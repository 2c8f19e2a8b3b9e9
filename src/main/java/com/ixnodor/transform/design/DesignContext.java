/*
 * Two lookups: the root of the tree, and the parent of a given element within it.
 */
package com.ixnodor.transform.design;

/**
 * The tree a design element is looked at in: its root, and the parent of an element within it.
 */
public interface DesignContext {
    IDesignElement getRootElement();

    IDesignElement getParentElement(IDesignElement elm);
}
