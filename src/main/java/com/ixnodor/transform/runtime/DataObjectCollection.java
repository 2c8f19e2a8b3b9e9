package com.ixnodor.transform.runtime;

/**
 * A section that only collects data objects, such as the results of a query, and is not a field
 * of any data object.
 */
public interface DataObjectCollection extends DataObjectSection {
}
