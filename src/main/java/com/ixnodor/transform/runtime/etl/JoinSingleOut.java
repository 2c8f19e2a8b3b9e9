/*
 * Unlike JoinOut, it is not passed the first element: the caller already holds that element, and
 * only its matches arrive.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Receives each element of the second input that matches a given first element.
 */
public interface JoinSingleOut {
	public void joinOutput(DataObject second, int secondIndex) throws TransformException;
}
