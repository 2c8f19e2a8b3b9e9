/*
 * Used when a join is not by fields; the arguments come in input order, and true means the pair
 * joins.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;

/**
 * A join condition given as code: whether an element of the first input matches one of the
 * second.
 */
public interface DataObjectJoinCondition {
	public boolean accept(DataObject object1, DataObject object2) throws TransformException;
}
