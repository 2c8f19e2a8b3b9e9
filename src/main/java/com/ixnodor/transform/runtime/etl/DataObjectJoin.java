/*
 * Any element of the array may be null in an outer join, so an implementation checks each one
 * before reading it.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Makes one output row of a join from the matched elements, one per input in input order (null
 * for a missing side of an outer join).
 */
public interface DataObjectJoin {
	public DataObject join(DataObject[] objects) throws TransformException;
}
