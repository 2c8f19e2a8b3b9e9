/*
 * Called once per group: the whole group arrives as one section, and a single DataObject comes
 * back for it.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Makes the one output element of a group of elements.
 */
public interface DataObjectAggregator {
	public DataObject aggregate(DataObjectSection group) throws TransformException;
}
