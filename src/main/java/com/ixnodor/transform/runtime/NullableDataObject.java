/*
 * Pairs an isNull test with getDataObject for the wrapped object.
 */
package com.ixnodor.transform.runtime;

/**
 * A value that may be null, read as a data object.
 */
public interface NullableDataObject {

    boolean isNull();

    DataObject getDataObject();
}
