/*
 * Used when two inputs are joined; each call carries both sides, so an unmatched element of an
 * outer join arrives with the other side empty.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Receives each matched pair of a two-way join, with the elements' positions in their inputs
 * (null and -1 for the missing side of an outer join).
 */
public interface JoinOut {
	public void joinOutput(DataObject first, int firstIndex, DataObject second, int secondIndex) throws TransformException;
}
