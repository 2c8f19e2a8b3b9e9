/*
 * A predicate over data objects that may fail with TransformException.
 */
package com.ixnodor.transform.runtime;

/**
 * Selects data objects, for filtering a section.
 */
public interface DataObjectFilter {

    boolean accept(DataObject obj) throws TransformException;
}
