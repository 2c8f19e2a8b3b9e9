/*
 * Pairs write and read around a long position: write returns where the record went, and read fills
 * a caller-made object from that record rather than creating one.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Stores data objects outside the heap, as records addressed by the position write returns.
 */
public interface DataObjectCache {
	public long write(DataObject elm) throws TransformException;

	/**
	 * Fills obj, which must be of the stored object's type, from the record at position.
	 */
	public void read(long position, DataObject obj) throws TransformException;

	/**
	 * Names the store, so that a cached section can be found again by it.
	 */
	public String getReference();
}
